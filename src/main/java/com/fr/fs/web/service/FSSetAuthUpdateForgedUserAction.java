package com.fr.fs.web.service;

import com.fr.fs.control.UserControl;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sets the user "id" as the one whose privileges the session looks through (get_forged_user_auth);
 * without an id, drops it.
 */
public class FSSetAuthUpdateForgedUserAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "update_forged_user";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long id = FSSetAuthUtils.getID(req, "id");
        if (id < 0) {
            req.getSession().removeAttribute(FSSetAuthUtils.FORGED_USER);
        } else if (UserControl.getInstance().getUser(id) == null) {
            FSSetAuthUtils.fail(res, "No such user");
            return;
        } else {
            req.getSession().setAttribute(FSSetAuthUtils.FORGED_USER, id);
        }
        FSSetAuthUtils.success(res);
    }
}
