/*
 * Lists, as JSON user objects, each stored user for whom UserControl reports a privilege on the
 * module given by the id parameter.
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
 * The users who may use the management module "id".
 */
public class FSSetAuthGetModuleUsersAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_module_users";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // A missing id gives -1, which is still passed to the privilege check for every user.
        long moduleID = FSSetAuthUtils.getID(req, "id");
        JSONArray users = new JSONArray();
        // All users are loaded and each is tested one by one, so the work grows with the number of
        // users.
        for (User user : UserControl.getInstance().createSession().list(User.class)) {
            if (UserControl.getInstance().hasModulePrivilege(user.getId(), moduleID)) {
                users.put(FSSetAuthUtils.user(user));
            }
        }
        WebUtils.printAsJSON(res, users);
    }
}
