/*
 * Handles add_login_user by handing the request and response to FSSetAuthUtils.updateLoginUsers
 * with its flag set to true, where the reading, changing and answering take place.
 */
package com.fr.fs.web.service;

import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Adds the users of "userids" to the login users.
 */
public class FSSetAuthAddLoginUserAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "add_login_user";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        FSSetAuthUtils.updateLoginUsers(req, res, true);
    }
}
