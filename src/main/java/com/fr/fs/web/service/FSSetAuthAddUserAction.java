/*
 * Handles add_user by loading the user to edit, or starting a new one, and refusing blank or taken
 * names. It then copies the request fields onto the user, encodes a new password, and answers the
 * id that saveUser returns.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Adds a user of "username", "password", "realname", "email" and "mobile", or
 * updates the user of "id" (an empty password keeps the one stored). Answers the id.
 */
public class FSSetAuthAddUserAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "add_user";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String username = WebUtils.getHTTPRequestParameter(req, "username");
        long id = FSSetAuthUtils.getID(req, "id");
        // An edit changes the stored user in place; an id that loads nothing gives null and fails
        // below, while no id starts a fresh User.
        User user = id > 0 ? UserControl.getInstance().getUser(id) : new User();
        // The lookup by name is skipped for a blank name; a holder above 0 that differs from the
        // edited id means another user already has the name.
        long holder = StringUtils.isBlank(username) ? -1 : UserControl.getInstance().getUser(username);
        if (user == null || StringUtils.isBlank(username) || (holder > 0 && holder != id)) {
            FSSetAuthUtils.fail(res, "A user needs a name that no other user has");
            return;
        }
        user.setUsername(username);
        String password = WebUtils.getHTTPRequestParameter(req, "password");
        // Only a non-empty password is set, and always in the form UserControl.encodePassword
        // returns, never as the plain request text.
        if (StringUtils.isNotEmpty(password)) {
            user.setPassword(UserControl.encodePassword(password));
        }
        user.setRealname(WebUtils.getHTTPRequestParameter(req, "realname"));
        user.setEmail(WebUtils.getHTTPRequestParameter(req, "email"));
        user.setMobile(WebUtils.getHTTPRequestParameter(req, "mobile"));
        // The answer uses the id returned by saveUser rather than reading it from the user object.
        FSSetAuthUtils.success(res, JSONObject.create().put("id", UserControl.getInstance().saveUser(user)));
    }
}
