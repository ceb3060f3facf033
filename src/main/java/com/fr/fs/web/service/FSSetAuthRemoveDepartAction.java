package com.fr.fs.web.service;

import com.fr.fs.control.CompanyRoleControl;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Removes the departments of "id" with the departments, roles and employees below them.
 */
public class FSSetAuthRemoveDepartAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "remove_depart";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        FSSetAuthUtils.forEachID(req, res, "id", CompanyRoleControl.getInstance()::removeDepartment);
    }
}
