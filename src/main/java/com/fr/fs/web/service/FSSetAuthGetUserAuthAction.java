/*
 * Answers get_user_auth with the signed-in user's profile, system manager flag, custom and company
 * roles, and privileges of the module, template and entry types.
 */
package com.fr.fs.web.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The signed-in user with its roles and the privileges they grant.
 */
public class FSSetAuthGetUserAuthAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_user_auth";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Unlike get_forged_user_auth, no session attribute is read; the id is the current user's.
        WebUtils.printAsJSON(res, FSSetAuthUtils.userAuth(ServiceUtils.getCurrentUserID(req), true));
    }
}
