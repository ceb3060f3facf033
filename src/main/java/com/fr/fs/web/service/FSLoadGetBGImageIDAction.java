/*
 * Handles getBGImageID. It writes the system attribute's background image id, with no request
 * input.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 背景图片: {"bgImageID": id}, null where none is set.
 */
public class FSLoadGetBGImageIDAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "getBGImageID";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The id goes through JSONObject.wrap before put, so the bgImageID key is present even
        // when no id is set.
        WebUtils.printAsJSON(res, JSONObject.create().put("bgImageID", JSONObject.wrap(FSConfig.getProviderInstance().getSystemAttr().getBgImageID())));
    }
}
