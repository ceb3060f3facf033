package com.fr.privilege;

import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.stable.privilege.AuthorityBridge;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.ArrayList;
import java.util.List;

/**
 * Authorities of the platform's users.
 */
public class PlatformUtils {

    private PlatformUtils() {
    }

    /**
     * The authorities of the platform user signed in in the request's session; none without one.
     */
    public static Authority[] createSessionAuthorities(HttpServletRequest req, HttpServletResponse res) {
        FSAuthentication auth = FSAuthenticationManager.exAuth4FineServer(req);
        return auth == null ? new Authority[0] : createAuthorities(auth.getUserInfo().getId());
    }

    /**
     * One authority for each custom role of the user.
     */
    public static Authority[] createAuthorities(long userID) {
        List<Authority> list = new ArrayList<Authority>();
        for (String name : UserControl.getInstance().getCustomRoleNames(userID)) {
            list.add(new Authority(name));
        }
        return list.toArray(new Authority[0]);
    }

    /**
     * The platform authorities among the given ones.
     */
    public static Authority[] obtainAuthority(AuthorityBridge[] authorities) {
        List<Authority> list = new ArrayList<Authority>();
        for (AuthorityBridge authority : authorities) {
            if (authority instanceof Authority) {
                list.add((Authority) authority);
            }
        }
        return list.toArray(new Authority[0]);
    }
}
