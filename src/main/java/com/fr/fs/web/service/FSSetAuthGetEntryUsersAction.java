/*
 * Answers the users who get one privilege through any of their roles. It finds the matching
 * privileges, gathers the users of each privilege's role, and passes the set of ids to
 * FSSetAuthUtils.users.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.CustomRolePrivilege;
import com.fr.fs.control.CompanyRoleControl;
import com.fr.fs.control.CustomRoleControl;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The users that a role of theirs gives the privilege of "type" on "value".
 */
public class FSSetAuthGetEntryUsersAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_entry_users";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // A LinkedHashSet keeps each user once, even when several roles give the privilege, and
        // keeps the order in which users were first found.
        Set<Long> userIDs = new LinkedHashSet<Long>();
        for (CustomRolePrivilege privilege : CustomRoleControl.getInstance().getPrivileges(WebUtils.getHTTPRequestIntParameter(req, "type"),
                WebUtils.getHTTPRequestParameter(req, "value"))) {
            // COMPANY roles get their users from CompanyRoleControl and every other roletype from
            // CustomRoleControl, both by the role id the privilege holds.
            userIDs.addAll(privilege.getRoletype() == CustomRolePrivilege.COMPANY ? CompanyRoleControl.getInstance().getUserIDs(privilege.getCustomroleid())
                    : CustomRoleControl.getInstance().getUserIDs(privilege.getCustomroleid()));
        }
        WebUtils.printAsJSON(res, FSSetAuthUtils.users(userIDs));
    }
}
