/*
 * Handles last_logined_info. It reads the previous sign-in record kept in the session under
 * AuthenticationHelper.LAST_LOGIN_KEY. It writes that record as JSON when the login config enables
 * showing it, and otherwise writes an empty object.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.web.AuthenticationHelper;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The signed-in user's sign-in before this one, {"time": milliseconds (0 for none), "ip": ip},
 * where the sign-in settings show it; {} otherwise.
 */
public class FSLastLoginedInfoAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "last_logined_info";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // getSession(false) does not create a session for a caller who has none. With no session,
        // the info counts as absent.
        HttpSession session = req.getSession(false);
        Object info = session == null ? null : session.getAttribute(AuthenticationHelper.LAST_LOGIN_KEY);
        boolean show = FSConfig.getProviderInstance().getLoginConfig().isShowLastLoginedInfo();
        // The stored attribute is parsed from its toString text, so that text must be a JSON
        // object.
        WebUtils.printAsJSON(res, show && info != null ? new JSONObject(info.toString()) : JSONObject.create());
    }
}
