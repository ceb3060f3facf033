/*
 * Answers whether the requested role is the system manager's custom role by comparing its id with
 * getSuperCustomRoleID. Only custom roles can match.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.CustomRolePrivilege;
import com.fr.fs.control.CustomRoleControl;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Whether the role "id" of "roletype" (custom where it is missing) is the
 * system manager's, as {"system": ...}.
 */
public class FSSetAuthCheckESRoleAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "check_es_role";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Both tests must hold: a missing roletype defaults to CUSTOM, so any other roletype gives
        // false, and only the id returned by getSuperCustomRoleID gives true.
        boolean system = WebUtils.getHTTPRequestIntParameter(req, "roletype", CustomRolePrivilege.CUSTOM) == CustomRolePrivilege.CUSTOM
                && FSSetAuthUtils.getID(req, "id") == CustomRoleControl.getInstance().getSuperCustomRoleID();
        WebUtils.printAsJSON(res, JSONObject.create().put("system", system));
    }
}
