package com.fr.fs.web.service.loginsession;

import com.fr.fs.FSConfig;
import com.fr.fs.basic.SingleLoginMode;
import com.fr.fs.privilege.base.DefaultLoginUIProcessor;
import com.fr.fs.web.service.FSLoadLogoutAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Single sign-in: while it is on, a user is signed in in one session at a time. With FORMER_FIRST
 * a second sign-in is refused; with LATER_FIRST it signs the former session out.
 */
public class SingleLoginUtil {
    /**
     * Set on a session that a later sign-in of its user has signed out.
     */
    public static final String KICKED_OUT = "fr_single_login_kicked_out";
    private static final SingleLoginUtil INSTANCE = new SingleLoginUtil();

    private final Map<Long, SingleLoginSession> sessions = new ConcurrentHashMap<Long, SingleLoginSession>();

    public static SingleLoginUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Records the sign-in of the user in the session.
     *
     * @return why the sign-in is refused, or null where it may go on
     */
    public synchronized String tryLogin(SingleLoginSession session, long userID) {
        SingleLoginMode mode = FSConfig.getProviderInstance().getLoginConfig().getSingleLoginMode();
        if (!mode.isOn()) {
            return null;
        }
        SingleLoginSession former = sessions.get(userID);
        if (former != null && former.isAlive() && former.getSession() != session.getSession()) {
            if (mode == SingleLoginMode.FORMER_FIRST) {
                return "The user is signed in elsewhere";
            }
            HttpSession formerSession = former.getSession();
            FSLoadLogoutAction.logout2RemoveInfo(formerSession);
            formerSession.setAttribute(KICKED_OUT, Boolean.TRUE);
        }
        sessions.put(userID, session);
        return null;
    }

    public void removeLoginSession(HttpSession session) {
        Iterator<SingleLoginSession> it = sessions.values().iterator();
        while (it.hasNext()) {
            if (it.next().getSession() == session) {
                it.remove();
            }
        }
    }

    /**
     * Sends a session that a later sign-in signed out to the sign-in page.
     *
     * @return whether the response was redirected
     */
    public boolean needJumpLoginPage(HttpServletRequest req, HttpServletResponse res) throws Exception {
        HttpSession session = req.getSession(false);
        if (session == null || session.getAttribute(KICKED_OUT) == null) {
            return false;
        }
        session.removeAttribute(KICKED_OUT);
        DefaultLoginUIProcessor.getInstance().sendRedirect(req, res);
        return true;
    }
}
