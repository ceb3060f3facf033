/*
 * Handles getLoginImageInfo. It writes the system attribute's login background image id, with no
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
 * 得到登录背景图片id: {"loginImageID": id}, null where none is set.
 */
public class FSLoadGetLoginImageInfoAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "getLoginImageInfo";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // JSONObject.wrap is applied to the id so that the loginImageID key is still written when
        // no image is set.
        WebUtils.printAsJSON(res, JSONObject.create().put("loginImageID", JSONObject.wrap(FSConfig.getProviderInstance().getSystemAttr().getLoginImageID())));
    }
}
