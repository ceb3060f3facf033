package com.fr.fs.web.service;

import com.fr.fs.control.CompanyRoleControl;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The company roles of the department "departmentid" and
 * of every department below it, each with its "users".
 */
public class FSSetAuthGetAllRoleWithDeptAllAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_all_role_with_dept_all";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long id = FSSetAuthUtils.getID(req, "departmentid");
        WebUtils.printAsJSON(res, FSSetAuthUtils.companyRoles(CompanyRoleControl.getInstance().getCompanyRoles(
                CompanyRoleControl.getInstance().getDepartmentIDsWithin(id), -1), true));
    }
}
