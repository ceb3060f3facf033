/*
 * Answers every user through FSSetAuthUtils.filterUsers.
 */
package com.fr.fs.web.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Every user, as [{"id", "username", "realname", "email", "mobile"}].
 */
public class FSSetAuthGetAllUserAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_all_user";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // No keyword is passed, with -1 as the second argument; get_filter_dp_users passes its
        // keyword with the same -1.
        WebUtils.printAsJSON(res, FSSetAuthUtils.filterUsers(null, -1));
    }
}
