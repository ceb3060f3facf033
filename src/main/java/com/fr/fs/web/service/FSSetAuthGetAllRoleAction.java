/*
 * Answers every company role and every custom role together in one object under two keys.
 */
package com.fr.fs.web.service;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Every role, as {"company": [...], "custom": [...]}.
 */
public class FSSetAuthGetAllRoleAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_all_role";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Company roles are listed without their users, because false is passed, and custom roles
        // with true, the same value get_all_custom_role passes.
        WebUtils.printAsJSON(res, JSONObject.create().put("company", FSSetAuthUtils.companyRoles(FSSetAuthUtils.allCompanyRoles(), false))
                .put("custom", FSSetAuthUtils.customRoles(true)));
    }
}
