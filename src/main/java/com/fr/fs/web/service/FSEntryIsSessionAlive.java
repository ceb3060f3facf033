/*
 * Handles issessionalive by printing "true" or "false" according to whether the session pool holds
 * the id given in the sessionid parameter.
 */
package com.fr.fs.web.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 检查某个session是否还有效
 */
public class FSEntryIsSessionAlive extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "issessionalive";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionid");
        WebUtils.printAsString(res, String.valueOf(SessionPoolManager.hasSessionID(sessionID)));
    }

}
