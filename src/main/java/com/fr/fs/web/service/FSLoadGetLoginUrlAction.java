/*
 * Handles getLoginUrl. It writes the URL the login page redirects to, taken from the system
 * attribute, with no request input.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 登录页面跳转的URL: {"loginUrl": url}, null where none is set.
 */
public class FSLoadGetLoginUrlAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "getLoginUrl";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Wrapping the URL with JSONObject.wrap keeps the loginUrl key in the answer even when no
        // URL is configured.
        WebUtils.printAsJSON(res, JSONObject.create().put("loginUrl", JSONObject.wrap(FSConfig.getProviderInstance().getSystemAttr().getLoginUrl4FS())));
    }
}
