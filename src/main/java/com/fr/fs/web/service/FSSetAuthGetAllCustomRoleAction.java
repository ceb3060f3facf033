/*
 * Answers every custom role through FSSetAuthUtils.customRoles.
 */
package com.fr.fs.web.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Every custom role, as [{"id", "roletype", "name", "description"}].
 */
public class FSSetAuthGetAllCustomRoleAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_all_custom_role";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // true is passed here, while get_all_role_for_es passes false for its list that leaves out
        // the system manager's role.
        WebUtils.printAsJSON(res, FSSetAuthUtils.customRoles(true));
    }
}
