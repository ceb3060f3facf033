package com.fr.fs.web.service;

import com.fr.fs.base.entity.CustomRolePrivilege;
import com.fr.fs.control.CustomRoleControl;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Gives the company role of the post "postid" in the department
 * "departmentid", added where there is none, the privileges of "type" on "values". Answers its id.
 */
public class FSSetAuthAddCompanyRoleESAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "add_company_role_es";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long id = FSSetAuthUtils.addCompanyRole(req, res);
        if (id < 0) {
            return;
        }
        CustomRoleControl.getInstance().addPrivileges(CustomRolePrivilege.COMPANY, id, WebUtils.getHTTPRequestIntParameter(req, "type"),
                FSSetAuthUtils.getValues(req, "values"));
        FSSetAuthUtils.success(res, JSONObject.create().put("id", id));
    }
}
