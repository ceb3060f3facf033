/*
 * Handles getLogoImageID. It writes the system attribute's logo image id, with no request input.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取logo的ID: {"logoImageID": id}, null where none is set.
 */
public class FSLoadGetLogoImageIDAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "getLogoImageID";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The id passes through JSONObject.wrap, so the logoImageID key appears in the answer
        // whether or not a logo is set.
        WebUtils.printAsJSON(res, JSONObject.create().put("logoImageID", JSONObject.wrap(FSConfig.getProviderInstance().getSystemAttr().getLogoImageID())));
    }
}
