/*
 * Answers get_filter_user_info with each user whose user name, real name or mail contains the
 * keyword, compared in lower case.
 */
package com.fr.fs.web.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The users whose name, real name or mail holds the "keyword".
 */
public class FSSetAuthGetFilterUserInfoAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_filter_user_info";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // -1 is the id to leave out, so unlike get_filter_forged_users the signed-in user is not
        // skipped.
        WebUtils.printAsJSON(res, FSSetAuthUtils.filterUsers(WebUtils.getHTTPRequestParameter(req, "keyword"), -1));
    }
}
