/*
 * Answers the ssout command. If the request has a session, it clears the platform's sign-in info
 * through FSLoadLogoutAction.logout2RemoveInfo and then invalidates the session. In every case it
 * writes a JSONP reply that wraps the status object in a call to the callback parameter.
 */
package com.fr.fs.web.service;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import java.io.PrintWriter;

/**
 * 单点退出: signs the session out as logout does and answers sso's way, callback({"status": "success"}).
 */
public class FSSingleSignOutAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "ssout";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        HttpSession session = req.getSession(false);
        if (session != null) {
            FSLoadLogoutAction.logout2RemoveInfo(session, res);
            session.invalidate();
        }
        String callback = WebUtils.getHTTPRequestParameter(req, "callback");
        // Drops every character except letters, digits, underscores, dots and dollar signs, so the
        // name keeps only those. With no parameter, the string concatenation makes the reply start
        // with null(.
        callback = callback == null ? null : callback.replaceAll("[^\\w.$]", "");
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.println(callback + "(" + JSONObject.create().put("status", "success") + ")");
        writer.flush();
        writer.close();
    }
}
