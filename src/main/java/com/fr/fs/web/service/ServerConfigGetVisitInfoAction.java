/*
 * For a user with module privilege 5, counts the sessions known to the report privilege manager
 * and to the platform authentication manager. It also collects the usernames of sessions carrying
 * a platform authentication. The reply is sessionCount plus onlineUsers.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 访问信息: the sessions signed in to the platform or to the reports, and the names of their platform users.
 */
public class ServerConfigGetVisitInfoAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "sc_get_visitinfo";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userId, 5L)) {
            throw new NoPrivilegeException();
        }
        int sessionCount = 0;
        // The TreeSet keeps names sorted and lists a user signed in to several sessions once.
        Set<String> users = new TreeSet<String>();
        // The two maps are merged into a new HashMap. A key present in both is counted once, with
        // the platform map's session winning, and the loop reads only this copy.
        Map<String, HttpSession> sessions = new HashMap<String, HttpSession>(PrivilegeInfoSessionMananger.getSessionMap());
        sessions.putAll(FSAuthenticationManager.getSessionMap());
        for (HttpSession session : sessions.values()) {
            Object auth;
            try {
                auth = session.getAttribute(FSAuthenticationManager.AUTH_KEY);
            } catch (IllegalStateException e) {
                // the session ended since it signed in
                continue;
            }
            // Only sessions that answered getAttribute reach this count, so invalidated ones are
            // left out.
            sessionCount++;
            if (auth instanceof FSAuthentication) {
                users.add(((FSAuthentication) auth).getUserInfo().getUsername());
            }
        }
        JSONObject jo = JSONObject.create();
        jo.put("sessionCount", sessionCount);
        jo.put("onlineUsers", users);
        WebUtils.printAsJSON(res, jo);
    }
}
