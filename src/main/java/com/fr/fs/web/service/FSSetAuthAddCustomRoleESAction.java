/*
 * Handles add_custom_role_es. It rejects a blank name with a failure. Otherwise it gets a role id
 * from CustomRoleControl.addCustomRole with the name and description, grants that role the
 * privileges of the integer type on the request's values, and answers success with the id.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.CustomRolePrivilege;
import com.fr.fs.control.CustomRoleControl;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Gives the custom role "name", added with "description" where there is
 * none, the privileges of "type" on "values". Answers its id.
 */
public class FSSetAuthAddCustomRoleESAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "add_custom_role_es";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String name = WebUtils.getHTTPRequestParameter(req, "name");
        // The name is checked before any role call, so a blank name leaves roles and privileges
        // untouched.
        if (StringUtils.isBlank(name)) {
            FSSetAuthUtils.fail(res, "A role needs a name");
            return;
        }
        long id = CustomRoleControl.getInstance().addCustomRole(name, WebUtils.getHTTPRequestParameter(req, "description"));
        CustomRoleControl.getInstance().addPrivileges(CustomRolePrivilege.CUSTOM, id, WebUtils.getHTTPRequestIntParameter(req, "type"),
                FSSetAuthUtils.getValues(req, "values"));
        FSSetAuthUtils.success(res, JSONObject.create().put("id", id));
    }
}
