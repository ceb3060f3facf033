/*
 * Handles getBannerType. It writes the system attribute's banner type, with no request input.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取banner类型: {"bannerType": type}.
 */
public class FSManagerGetBannerTypeAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "getBannerType";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Unlike the image ids, the banner type is put directly, without JSONObject.wrap.
        WebUtils.printAsJSON(res, JSONObject.create().put("bannerType", FSConfig.getProviderInstance().getSystemAttr().getBannerType()));
    }
}
