/*
 * Exposes one shared FSKeeper that turns an authentication result into a privilege vote. A present
 * authentication gets a vote that permits and does nothing. An absent one gets a vote that refuses
 * and redirects to the default sign-in page.
 */
package com.fr.fs.base;

import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.base.DefaultLoginUIProcessor;
import com.fr.privilege.base.PrivilegeVote;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The platform's managers; its keeper guards the signed-in services.
 */
public class FSManager {
    private static final FSKeeper KEEPER = new FSKeeper();

    private FSManager() {
    }

    public static FSKeeper getFSKeeper() {
        return KEEPER;
    }

    /**
     * Lets a request with a platform sign-in through; one without is sent to the sign-in page.
     */
    public static class FSKeeper {
        /**
         * Both votes hold no state and are shared by every call to access.
         */
        private static final PrivilegeVote PERMITTED = new PrivilegeVote() {
            @Override
            public boolean isPermitted() {
                return true;
            }

            // Nothing to do when access is granted.
            @Override
            public void action(HttpServletRequest req, HttpServletResponse res) {
            }
        };

        private static final PrivilegeVote DENIED = new PrivilegeVote() {
            @Override
            public boolean isPermitted() {
                return false;
            }

            @Override
            public void action(HttpServletRequest req, HttpServletResponse res) throws Exception {
                DefaultLoginUIProcessor.getInstance().sendRedirect(req, res);
            }
        };

        public PrivilegeVote access(FSAuthentication auth) {
            // Only null decides; the authentication's contents are not examined here.
            return auth == null ? DENIED : PERMITTED;
        }
    }
}
