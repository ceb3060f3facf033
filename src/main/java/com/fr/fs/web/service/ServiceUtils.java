package com.fr.fs.web.service;

import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.fs.web.NoPrivilegeException;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the platform's services.
 */
public class ServiceUtils {

    private ServiceUtils() {
    }

    /**
     * The id of the user signed in to the platform in the request's session.
     *
     * @throws NoPrivilegeException when nobody is signed in
     */
    public static long getCurrentUserID(HttpServletRequest req) throws NoPrivilegeException {
        FSAuthentication auth = FSAuthenticationManager.exAuth4FineServer(req);
        if (auth == null) {
            throw new NoPrivilegeException();
        }
        return auth.getUserInfo().getId();
    }
}
