/*
 * Reads the user id that update_forged_user stored in the HTTP session and answers with that
 * user's profile, custom and company roles and granted privileges. It answers with a fail status
 * when no id is stored.
 */
package com.fr.fs.web.service;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The user set by update_forged_user with its roles and the privileges they grant.
 */
public class FSSetAuthGetForgedUserAuthAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_forged_user_auth";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Object id = req.getSession().getAttribute(FSSetAuthUtils.FORGED_USER);
        // update_forged_user stores the id boxed as a Long. userAuth returns null when no user has
        // that id, so a missing attribute and an unknown user both reach the failure below.
        JSONObject auth = id == null ? null : FSSetAuthUtils.userAuth((Long) id, true);
        if (auth == null) {
            FSSetAuthUtils.fail(res, "No forged user");
            return;
        }
        WebUtils.printAsJSON(res, auth);
    }
}
