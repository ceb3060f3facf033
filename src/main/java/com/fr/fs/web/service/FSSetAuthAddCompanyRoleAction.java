package com.fr.fs.web.service;

import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Adds the company role of the post "postid" in the department "departmentid". Answers its id.
 */
public class FSSetAuthAddCompanyRoleAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "add_company_role";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long id = FSSetAuthUtils.addCompanyRole(req, res);
        if (id > 0) {
            FSSetAuthUtils.success(res, JSONObject.create().put("id", id));
        }
    }
}
