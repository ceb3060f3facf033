/*
 * Handles getLoginAuthenticateType. It writes the name of the authenticate object type configured
 * in FSConfig, with no request input.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 得到登录认证类型: {"loginAuthenticateType": name}.
 */
public class FSLoadGetLoginAuthenticateTypeAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "getLoginAuthenticateType";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // getName is called directly on the configured type, so a type must be configured for this
        // command to answer.
        WebUtils.printAsJSON(res, JSONObject.create().put("loginAuthenticateType", FSConfig.getProviderInstance().getAuthenticateObjectType().getName()));
    }
}
