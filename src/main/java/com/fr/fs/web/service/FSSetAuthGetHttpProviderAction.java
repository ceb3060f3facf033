package com.fr.fs.web.service;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The address of the provider that submits users and roles in http mode, as {"url"}.
 */
public class FSSetAuthGetHttpProviderAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_http_provider";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        WebUtils.printAsJSON(res, JSONObject.create().put("url", FSSetAuthUtils.settings().getProperty("httpProvider", "")));
    }
}
