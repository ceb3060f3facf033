/*
 * Removes the userids from the comma-separated loginUsers value of the fsset settings and writes
 * the settings back.
 */
package com.fr.fs.web.service;

import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Takes the users of "userids" from the login users.
 */
public class FSSetAuthRemoveLoginUserAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "remove_login_user";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // false selects removal; an id that is not in the list is ignored by Set.remove.
        FSSetAuthUtils.updateLoginUsers(req, res, false);
    }
}
