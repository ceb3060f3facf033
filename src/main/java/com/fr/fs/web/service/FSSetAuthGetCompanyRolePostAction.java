/*
 * Answers the company roles of one post across departments, with users added.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.CompanyRoleControl;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The company roles of the post "postid" in every department, each with its "users".
 */
public class FSSetAuthGetCompanyRolePostAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_company_role_post";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // null is passed for the departments, so the post is the only filter, as in
        // get_all_employee; true asks companyRoles to add each role's users.
        WebUtils.printAsJSON(res, FSSetAuthUtils.companyRoles(CompanyRoleControl.getInstance().getCompanyRoles(null, FSSetAuthUtils.getID(req, "postid")), true));
    }
}
