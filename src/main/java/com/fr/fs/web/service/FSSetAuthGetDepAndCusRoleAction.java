/*
 * Answers every department and every custom role in one object.
 */
package com.fr.fs.web.service;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Every department and custom role, as {"departs": [...], "custom": [...]}.
 */
public class FSSetAuthGetDepAndCusRoleAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_dep_and_cus_role";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Each list is built with the same call its own listing uses: departments(null) as in
        // get_all_depart, and customRoles(true) as in get_all_custom_role.
        WebUtils.printAsJSON(res, JSONObject.create().put("departs", FSSetAuthUtils.departments(null)).put("custom", FSSetAuthUtils.customRoles(true)));
    }
}
