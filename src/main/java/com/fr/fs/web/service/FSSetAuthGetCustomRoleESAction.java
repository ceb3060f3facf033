/*
 * Answers every custom role with its privileges through FSSetAuthUtils.rolesWithPrivileges.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.CustomRolePrivilege;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Every custom role with its "privileges".
 */
public class FSSetAuthGetCustomRoleESAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_custom_role_es";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // CUSTOM picks the role kind; get_company_role_es uses COMPANY.
        WebUtils.printAsJSON(res, FSSetAuthUtils.rolesWithPrivileges(CustomRolePrivilege.CUSTOM));
    }
}
