package com.fr.fs.privilege.auth;

import com.fr.fs.base.entity.UserInfo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads and writes the platform sign-in of the request's HTTP session.
 */
public class FSAuthenticationManager {
    /**
     * The session attribute that holds the {@link FSAuthentication}.
     */
    public static final String AUTH_KEY = "fr_fs_auth_key";
    private static final Map<String, HttpSession> SESSIONS = new ConcurrentHashMap<String, HttpSession>();

    private FSAuthenticationManager() {
    }

    /**
     * The sign-in of the request's session; null without one.
     */
    public static FSAuthentication exAuth4FineServer(HttpServletRequest req) {
        HttpSession session = req.getSession(false);
        if (session == null) {
            return null;
        }
        Object auth = session.getAttribute(AUTH_KEY);
        return auth instanceof FSAuthentication ? (FSAuthentication) auth : null;
    }

    /**
     * The sessions with a platform sign-in, by session id.
     */
    public static Map<String, HttpSession> getSessionMap() {
        return SESSIONS;
    }

    public static void login(HttpSession session, FSAuthentication auth) {
        session.setAttribute(AUTH_KEY, auth);
        SESSIONS.put(session.getId(), session);
    }

    /**
     * Gives the session's sign-in another user id, name and password kept.
     */
    public static void refreshAuth4FineServer(HttpServletRequest req, long id) {
        FSAuthentication auth = exAuth4FineServer(req);
        if (auth != null) {
            UserInfo info = auth.getUserInfo();
            login(req.getSession(), new FSAuthentication(new UserInfo(id, info.getUsername(), info.getPassword())));
        }
    }
}
