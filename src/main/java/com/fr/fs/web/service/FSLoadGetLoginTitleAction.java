/*
 * Handles getLoginTitle. It writes the system attribute's login title for the platform, with no
 * request input.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 得到登录文本信息: {"loginTitle": title}.
 */
public class FSLoadGetLoginTitleAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "getLoginTitle";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The home and sign-in pages HTML-encode this title, but here the raw title goes into the
        // JSON.
        WebUtils.printAsJSON(res, JSONObject.create().put("loginTitle", FSConfig.getProviderInstance().getSystemAttr().getLoginTitle4FS()));
    }
}
