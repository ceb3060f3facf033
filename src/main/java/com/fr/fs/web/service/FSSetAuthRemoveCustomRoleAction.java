/*
 * Removes the custom roles listed in the id parameter. If the list holds the super custom role's
 * id, nothing is removed and a fail status is sent instead.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.CustomRoleControl;
import com.fr.web.core.ActionNoSessionCMD;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.List;

/**
 * Removes the custom roles of "id" with all their privileges and users, never the system manager's.
 */
public class FSSetAuthRemoveCustomRoleAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "remove_custom_role";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        List<Long> ids = FSSetAuthUtils.getIDs(req, "id");
        // The whole list is checked first, so a request that names the super role along with
        // others removes none of them.
        if (ids.contains(CustomRoleControl.getInstance().getSuperCustomRoleID())) {
            FSSetAuthUtils.fail(res, "The system manager's role cannot be removed");
            return;
        }
        for (long id : ids) {
            CustomRoleControl.getInstance().removeCustomRole(id);
        }
        FSSetAuthUtils.success(res);
    }
}
