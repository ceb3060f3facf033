/*
 * Answers every stored user together with that user's roles.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Every user with its "custom" and "company" roles.
 */
public class FSSetAuthGetAllUserRoleAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_all_user_role";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONArray users = new JSONArray();
        // A new session lists every User, and userAuth is called once per user with false, so the
        // work grows with the number of users.
        for (User user : UserControl.getInstance().createSession().list(User.class)) {
            users.put(FSSetAuthUtils.userAuth(user.getId(), false));
        }
        WebUtils.printAsJSON(res, users);
    }
}
