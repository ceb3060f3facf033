/*
 * Answers the privileges of one custom role through FSSetAuthUtils.privileges.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.CustomRolePrivilege;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The privileges of the custom role "id", as [{"type", "value"}].
 */
public class FSSetAuthGetCustomRoleAuthAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_custom_role_auth";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // CUSTOM selects the role kind; get_company_role_auth uses COMPANY with the same call.
        WebUtils.printAsJSON(res, FSSetAuthUtils.privileges(CustomRolePrivilege.CUSTOM, FSSetAuthUtils.getID(req, "id")));
    }
}
