/*
 * Takes the custom role of the id parameter away from each user listed in userids, then answers
 * success.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.CustomRoleControl;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Takes the custom role "id" from the users of "userids".
 */
public class FSSetAuthRemoveCustomRoleUserAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "remove_custom_role_user";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Read once and captured by the lambda; a missing id gives -1, which is still passed for
        // every user.
        long id = FSSetAuthUtils.getID(req, "id");
        FSSetAuthUtils.forEachID(req, res, "userids", userID -> CustomRoleControl.getInstance().removeUserFromCustomRole(id, userID));
    }
}
