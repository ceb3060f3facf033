/*
 * Removes each company role whose id appears in the id parameter, given as a JSON array or a comma
 * list, and then answers success.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.CompanyRoleControl;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Removes the company roles of "id" with all their privileges and employees.
 */
public class FSSetAuthRemoveCompanyRoleAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "remove_company_role";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // forEachID parses every id before any removal, so a non-numeric id throws
        // NumberFormatException and nothing is removed.
        FSSetAuthUtils.forEachID(req, res, "id", CompanyRoleControl.getInstance()::removeCompanyRole);
    }
}
