/*
 * Answers employees filtered by department, post, both or neither. It picks the narrowest query,
 * drops roles of other posts, and passes the remaining roles to FSSetAuthUtils.employees.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.CompanyRole;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.Collections;
import java.util.List;

/**
 * The employees, of the department "departmentid" and the post "postid" where
 * given, each a user with "roleid", "departmentid" and "postid".
 */
public class FSSetAuthGetAllEmployeeAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_all_employee";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long departmentID = FSSetAuthUtils.getID(req, "departmentid");
        long postID = FSSetAuthUtils.getID(req, "postid");
        // A department id selects that department's roles, a post id alone selects that post's
        // roles across departments, and neither selects every company role.
        List<CompanyRole> roles = departmentID > 0 ? CompanyRoleControl.getInstance().getCompanyRoles(Collections.singleton(departmentID), -1)
                : postID > 0 ? CompanyRoleControl.getInstance().getCompanyRoles(null, postID) : FSSetAuthUtils.allCompanyRoles();
        // This matters when both ids are given, because the department query is made with -1 as
        // the post: with postid 7, a role of post 4 is dropped here. With no post, every role is
        // kept.
        roles.removeIf(role -> postID > 0 && role.getPostid() != postID);
        WebUtils.printAsJSON(res, FSSetAuthUtils.employees(roles));
    }
}
