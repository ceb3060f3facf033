/*
 * Answers the login users by reading the ids stored under loginUsers in the settings and passing
 * them to FSSetAuthUtils.users.
 */
package com.fr.fs.web.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.ArrayList;
import java.util.List;

/**
 * The login users: those kept in the work folder settings fsset.
 */
public class FSSetAuthGetAllLoginUsersAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_all_login_users";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        List<Long> ids = new ArrayList<Long>();
        // Each stored value is parsed with Long.valueOf, so a non-numeric entry throws
        // NumberFormatException out of actionCMD.
        for (String id : FSSetAuthUtils.getSettingValues("loginUsers")) {
            ids.add(Long.valueOf(id));
        }
        WebUtils.printAsJSON(res, FSSetAuthUtils.users(ids));
    }
}
