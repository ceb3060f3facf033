/*
 * Removes every user in the id parameter. If any of them is a system manager, it refuses the whole
 * request with a fail status.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.UserControl;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.List;

/**
 * Removes the users of "id" (ids split by commas), never the system manager.
 */
public class FSSetAuthRemoveUserAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "remove_user";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        List<Long> ids = FSSetAuthUtils.getIDs(req, "id");
        // There are two passes. The first checks every id, so for a list such as 3,1 where user 1
        // is a system manager, neither user is removed.
        for (long id : ids) {
            if (UserControl.getInstance().isSystemManager(id)) {
                FSSetAuthUtils.fail(res, "The system manager cannot be removed");
                return;
            }
        }
        for (long id : ids) {
            UserControl.getInstance().removeUser(id);
        }
        FSSetAuthUtils.success(res);
    }
}
