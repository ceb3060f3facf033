/*
 * Answers the roles that hold one privilege, found by asking CustomRoleControl for the privileges
 * that match the type and value.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.CustomRolePrivilege;
import com.fr.fs.control.CustomRoleControl;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The roles holding the privilege of "type" on "value", as [{"roletype", "id"}].
 */
public class FSSetAuthGetEntryRolesAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_entry_roles";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONArray roles = new JSONArray();
        // type is read as an int and value as a string, and both are passed unchanged to the
        // privilege lookup.
        for (CustomRolePrivilege privilege : CustomRoleControl.getInstance().getPrivileges(WebUtils.getHTTPRequestIntParameter(req, "type"),
                WebUtils.getHTTPRequestParameter(req, "value"))) {
            // Only the role type and id are sent, without names; nothing removes duplicates, so
            // one entry is added per matching privilege.
            roles.put(JSONObject.create().put("roletype", privilege.getRoletype()).put("id", privilege.getCustomroleid()));
        }
        WebUtils.printAsJSON(res, roles);
    }
}
