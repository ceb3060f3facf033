/*
 * For one post and a list of departments, looks up the company role that pairs each department
 * with the post, removes it, and then answers success.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.CompanyRoleControl;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Takes the post "postid" from the departments of "departmentids", with its company roles there.
 */
public class FSSetAuthRemoveCompanyRolePostAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "remove_company_role_post";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long postID = FSSetAuthUtils.getID(req, "postid");
        for (long departmentID : FSSetAuthUtils.getIDs(req, "departmentids")) {
            // The false flag asks for the role without adding one. An id of 0 or less means the
            // pair has no role, and that department is skipped.
            long id = CompanyRoleControl.getInstance().getCompanyRoleID(departmentID, postID, false);
            if (id > 0) {
                CompanyRoleControl.getInstance().removeCompanyRole(id);
            }
        }
        // Success is answered even when no department had a role for the post.
        FSSetAuthUtils.success(res);
    }
}
