/*
 * Handles add_employee by resolving the company role for a department and post pair, checking
 * every listed user, and then adding each user to that role. It answers the role id.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.List;

/**
 * Puts the users of "userids" in the post "postid" of the department "departmentid".
 * Answers the id of that company role.
 */
public class FSSetAuthAddEmployeeAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "add_employee";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The role id is looked up with the flag set to true, and a negative result counts as
        // failure in the loop below.
        long roleID = CompanyRoleControl.getInstance().getCompanyRoleID(FSSetAuthUtils.getID(req, "departmentid"), FSSetAuthUtils.getID(req, "postid"), true);
        List<Long> userIDs = FSSetAuthUtils.getIDs(req, "userids");
        // Every user is checked before any is added, so one unknown id leaves all of them
        // unassigned; an empty userids list skips this loop and answers success.
        for (long userID : userIDs) {
            if (roleID < 0 || UserControl.getInstance().getUser(userID) == null) {
                FSSetAuthUtils.fail(res, "No such user, department or post");
                return;
            }
        }
        for (long userID : userIDs) {
            CompanyRoleControl.getInstance().addEmployee(userID, roleID);
        }
        FSSetAuthUtils.success(res, JSONObject.create().put("roleid", roleID));
    }
}
