/*
 * Answers the "site_center_helper" command. It looks up the cloud center URL for the kind named in
 * the request's "key" parameter and prints it as the plain response body.
 */
package com.fr.fs.web.service;

import com.fr.general.CloudCenter;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取站点管理url
 */
public class FSSetSiteCenterAction extends ActionNoSessionCMD {
    public String getCMD() {
        return "site_center_helper";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String key = WebUtils.getHTTPRequestParameter(req, "key");
        WebUtils.printAsString(res, CloudCenter.getInstance().acquireUrlByKind(key, ""));
    }
}
