package com.fr.fs.web.service;

import com.fr.fs.base.entity.CustomRolePrivilege;
import com.fr.fs.control.CustomRoleControl;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The paths under reportlets of the templates that the role "id" of "roletype" (custom where it is
 * missing) may see.
 */
public class FSSetAuthGetTemplatePrivilegeAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_template_privilege";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        WebUtils.printAsJSON(res, JSONArray.create().putAll(CustomRoleControl.getInstance().getPrivilegeValues(
                WebUtils.getHTTPRequestIntParameter(req, "roletype", CustomRolePrivilege.CUSTOM), FSSetAuthUtils.getID(req, "id"),
                CustomRolePrivilege.TEMPLATE)));
    }
}
