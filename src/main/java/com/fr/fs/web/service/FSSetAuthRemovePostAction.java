/*
 * Removes each post named in the id parameter, given as a JSON array or a comma list, through
 * CompanyRoleControl, then answers success.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.CompanyRoleControl;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Removes the posts of "id" with their company roles and employees.
 */
public class FSSetAuthRemovePostAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "remove_post";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // All ids are parsed before any removal, so an id that fails to parse leaves every post in
        // place.
        FSSetAuthUtils.forEachID(req, res, "id", CompanyRoleControl.getInstance()::removePost);
    }
}
