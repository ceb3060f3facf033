package com.fr.fs.web;

import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;

/**
 * An action for the system manager alone.
 */
public abstract class ActionAuthRootNoSessionCMD extends ActionNoSessionCMD {

    /**
     * Whether the request's session is signed in as the system manager.
     */
    public boolean loginValidate(HttpServletRequest req) {
        FSAuthentication auth = FSAuthenticationManager.exAuth4FineServer(req);
        return auth != null && UserControl.getInstance().isSystemManager(auth.getUserInfo().getId());
    }
}
