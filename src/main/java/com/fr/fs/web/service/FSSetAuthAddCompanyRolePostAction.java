/*
 * Handles add_company_role_post. For each id in departmentids, it asks CompanyRoleControl for the
 * company role id of that department and the postid post, passing true. It then answers success
 * with the collected ids.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.CompanyRoleControl;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Puts the post "postid" in the departments of "departmentids": a company role in each. Answers
 * their "ids".
 */
public class FSSetAuthAddCompanyRolePostAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "add_company_role_post";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long postID = FSSetAuthUtils.getID(req, "postid");
        JSONArray ids = new JSONArray();
        for (long departmentID : FSSetAuthUtils.getIDs(req, "departmentids")) {
            long id = CompanyRoleControl.getInstance().getCompanyRoleID(departmentID, postID, true);
            // A negative id ends the request at once with a failure, and ids gathered for earlier
            // departments are not reported.
            if (id < 0) {
                FSSetAuthUtils.fail(res, "No such department or post");
                return;
            }
            ids.put(id);
        }
        FSSetAuthUtils.success(res, JSONObject.create().put("ids", ids));
    }
}
