package com.fr.fs.web.service;

import com.fr.fs.base.entity.CustomRolePrivilege;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Gives the role "id" of "roletype" (custom where it is missing) exactly the templates of
 * "values", paths under reportlets such as "a/b.cpt".
 */
public class FSSetAuthTemplatePrivilegeSaveAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "template_privilege_save";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        FSSetAuthUtils.savePrivileges(req, res, CustomRolePrivilege.TEMPLATE);
    }
}
