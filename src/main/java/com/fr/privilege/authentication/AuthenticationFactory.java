package com.fr.privilege.authentication;

import com.fr.privilege.Authentication;
import com.fr.privilege.session.BasePrivilegeLoader;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Reads the report sign-in of a request.
 */
public class AuthenticationFactory {

    private AuthenticationFactory() {
    }

    /**
     * The report sign-in (ah_login) of the request's session; null without one.
     */
    public static Authentication exAuth4CommonAccess(HttpServletRequest req) {
        HttpSession session = req.getSession(false);
        BasePrivilegeLoader loader = session == null ? null : PrivilegeInfoSessionMananger.getLoader(session);
        return loader == null ? null : new FreeAuthentication(loader.getUsername(), loader.getAuthorities());
    }
}
