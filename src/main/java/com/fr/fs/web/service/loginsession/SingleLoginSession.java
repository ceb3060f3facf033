package com.fr.fs.web.service.loginsession;

import javax.servlet.http.HttpSession;

/**
 * The HTTP session of a sign-in, as single sign-in sees it.
 */
public class SingleLoginSession {
    private final HttpSession session;

    private SingleLoginSession(HttpSession session) {
        this.session = session;
    }

    public static SingleLoginSession of(HttpSession session) {
        return new SingleLoginSession(session);
    }

    public HttpSession getSession() {
        return session;
    }

    /**
     * Whether the session still lives, that is, has not been invalidated.
     */
    public boolean isAlive() {
        try {
            session.getCreationTime();
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }
}
