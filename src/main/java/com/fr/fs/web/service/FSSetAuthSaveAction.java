package com.fr.fs.web.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Gives the role "id" of "roletype" (custom where it is missing), of the privilege
 * "type" (1 module, 2 template, 3 entry), exactly the privileges on "values".
 */
public class FSSetAuthSaveAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "save";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        FSSetAuthUtils.savePrivileges(req, res, WebUtils.getHTTPRequestIntParameter(req, "type"));
    }
}
