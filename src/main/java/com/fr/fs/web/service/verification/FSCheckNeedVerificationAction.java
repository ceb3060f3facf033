/*
 * Reads isSupportForgetPwd from the login config on each call, so a changed setting shows on the
 * next request; no sign-in or privilege is checked.
 */
package com.fr.fs.web.service.verification;

import com.fr.fs.FSConfig;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Whether a forgotten password is reset by a verification code: {"need": boolean}.
 */
public class FSCheckNeedVerificationAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "check_need_verification";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        WebUtils.printAsJSON(res, JSONObject.create().put("need", FSConfig.getProviderInstance().getLoginConfig().isSupportForgetPwd()));
    }
}
