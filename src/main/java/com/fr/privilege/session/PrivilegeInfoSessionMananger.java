/*
 * Keeps a BasePrivilegeLoader as a session attribute and tracks each such session by id in one
 * shared concurrent map; getLoader finds nothing until login stores a loader.
 */
package com.fr.privilege.session;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The sessions with a report sign-in, by session id.
 */
public class PrivilegeInfoSessionMananger {
    private static final String KEY = "fr_privilege_loader";
    private static final Map<String, HttpSession> SESSIONS = new ConcurrentHashMap<String, HttpSession>();

    private PrivilegeInfoSessionMananger() {
    }

    public static Map<String, HttpSession> getSessionMap() {
        return SESSIONS;
    }

    public static void login(BasePrivilegeLoader loader, HttpSession session, HttpServletResponse res) {
        // The attribute is set before the put: replacing an earlier loader fires its valueUnbound,
        // which removes the id, and the put then adds it back.
        session.setAttribute(KEY, loader);
        SESSIONS.put(session.getId(), session);
    }

    public static BasePrivilegeLoader getLoader(HttpSession session) {
        return (BasePrivilegeLoader) session.getAttribute(KEY);
    }

    public static void logout(HttpSession session) {
        // Removing the attribute makes the loader's valueUnbound remove the id already, so the
        // remove below then finds nothing.
        session.removeAttribute(KEY);
        SESSIONS.remove(session.getId());
    }
}
