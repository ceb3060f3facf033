/*
 * Finds the company role of a department and post pair, then removes each user of userids from
 * that role and answers success.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.CompanyRoleControl;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Takes the users of "userids" from the post "postid" of the department "departmentid".
 */
public class FSSetAuthRemoveEmployeeAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "remove_employee";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The role is looked up once, without adding one, before any user is handled.
        long roleID = CompanyRoleControl.getInstance().getCompanyRoleID(FSSetAuthUtils.getID(req, "departmentid"), FSSetAuthUtils.getID(req, "postid"), false);
        FSSetAuthUtils.forEachID(req, res, "userids", userID -> CompanyRoleControl.getInstance().removeEmployee(userID, roleID));
    }
}
