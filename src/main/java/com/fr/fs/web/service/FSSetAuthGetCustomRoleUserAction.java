/*
 * Answers the users of one custom role by getting its user ids from CustomRoleControl and passing
 * them to FSSetAuthUtils.users.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.CustomRoleControl;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The users of the custom role "id".
 */
public class FSSetAuthGetCustomRoleUserAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_custom_role_user";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The user ids come from CustomRoleControl, not CompanyRoleControl, so a company role id
        // here does not list that company role's employees.
        WebUtils.printAsJSON(res, FSSetAuthUtils.users(CustomRoleControl.getInstance().getUserIDs(FSSetAuthUtils.getID(req, "id"))));
    }
}
