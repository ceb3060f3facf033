/*
 * Adds each user of userids to the custom role given by id. It first checks that the role exists
 * and that every user exists, and answers fail with no changes if any check fails.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.CustomRolePrivilege;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.List;

/**
 * Gives the users of "userids" the custom role "id".
 */
public class FSSetAuthUpdateCustomRoleUserAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "update_custom_role_user";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long id = FSSetAuthUtils.getID(req, "id");
        List<Long> userIDs = FSSetAuthUtils.getIDs(req, "userids");
        // The role is looked up once and always as a custom role; no roletype parameter is read.
        boolean hasRole = FSSetAuthUtils.hasRole(CustomRolePrivilege.CUSTOM, id);
        for (long userID : userIDs) {
            // With an empty userids list this loop and the next are skipped, so success is
            // answered without the role being checked.
            if (!hasRole || UserControl.getInstance().getUser(userID) == null) {
                FSSetAuthUtils.fail(res, "No such user or role");
                return;
            }
        }
        // Additions start only after every user has passed the check.
        for (long userID : userIDs) {
            CustomRoleControl.getInstance().addUserToCustomRole(id, userID);
        }
        FSSetAuthUtils.success(res);
    }
}
