/*
 * Answers the company roles of one department, found by passing its id as a one-element set to
 * getCompanyRoles.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.CompanyRoleControl;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Collections;

/**
 * The company roles of the department "departmentid".
 */
public class FSSetAuthGetAllCompanyRoleAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_all_company_role";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long id = FSSetAuthUtils.getID(req, "departmentid");
        // -1 is passed in the post slot, and false is passed to companyRoles, where the listings
        // that add each role's users pass true.
        WebUtils.printAsJSON(res, FSSetAuthUtils.companyRoles(CompanyRoleControl.getInstance().getCompanyRoles(Collections.singleton(id), -1), false));
    }
}
