/*
 * Base for platform services that resolve the current user's authentication from the request.
 * getFSVote looks the authentication up and, if none is found, runs the cookie handling and tries
 * once more before asking the platform keeper for a vote, which it does even when both lookups
 * fail. syncUserID re-points the stored authentication at the id that the user store now holds for
 * the same username. The static methods forward to AuthenticationHelper.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.FSManager;
import com.fr.fs.base.entity.User;
import com.fr.fs.base.entity.UserInfo;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.fs.web.AuthenticationHelper;
import com.fr.privilege.base.PrivilegeVote;
import com.fr.stable.fun.impl.NoSessionIDService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractFSAuthService extends NoSessionIDService {

    protected PrivilegeVote getFSVote(HttpServletRequest req, HttpServletResponse res) throws Exception {
        FSAuthentication fsAuth = FSAuthenticationManager.exAuth4FineServer(req);
        if (fsAuth == null) {
            AuthenticationHelper.dealCookie(req, res);
            fsAuth = FSAuthenticationManager.exAuth4FineServer(req);
        }
        return FSManager.getFSKeeper().access(fsAuth);
    }

    protected void syncUserID(HttpServletRequest req) throws Exception {
        FSAuthentication fsAuth = FSAuthenticationManager.exAuth4FineServer(req);
        if (fsAuth == null) {
            return;
        }
        UserInfo user = fsAuth.getUserInfo();
        String username = user.getUsername();
        // The username is resolved to an id first, and the id is then used to load the user
        // record.
        Long id = UserControl.getInstance().getUser(username);
        User u = UserControl.getInstance().getUser(id.longValue());
        if (u == null) {
            return;
        }
        // The stored authentication is refreshed only when its id differs from the id looked up by
        // username.
        if (u.getId() != user.getId()) {
            FSAuthenticationManager.refreshAuth4FineServer(req, u.getId());
        }
    }

    public static void dealCookie(HttpServletRequest req, HttpServletResponse res) throws Exception {
        AuthenticationHelper.dealCookie(req, res);
    }

    public static String getUsername(HttpServletRequest req) throws Exception {
        return AuthenticationHelper.getUsername(req);
    }

    public static String getUserShowName(HttpServletRequest req) throws Exception {
        return AuthenticationHelper.getUserShowName(req);
    }
}
