/*
 * Handles setSystemManagerPW, which both creates the system manager and changes that manager's
 * password. Inside a lock on the class, it reads the current manager id; if one exists, only a
 * request authenticated as that manager may continue. It answers {"fail": true} for an empty
 * password, or, on first setup, for a blank or already taken username. Otherwise it stores the
 * encoded password; for a new manager it also saves the user and adds it to the super custom role.
 */
package com.fr.fs.web.service;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.CustomRoleControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 系统管理员密码. The first time, anyone sets the system manager's name (fine_username) and
 * password (fine_password); later only the signed-in system manager changes the password.
 */
public class FSLoadSetSystemManagerPW extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "setSystemManagerPW";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String username = WebUtils.getHTTPRequestParameter(req, "fine_username");
        String password = WebUtils.getHTTPRequestParameter(req, "fine_password");
        UserControl control = UserControl.getInstance();
        // Locking on the class makes the no-manager check and the creation one step, so two
        // concurrent first-time requests through this action cannot both pass the check.
        synchronized (FSLoadSetSystemManagerPW.class) {
            long managerID = control.getSystemManagerID();
            if (managerID > 0) {
                FSAuthentication auth = FSAuthenticationManager.exAuth4FineServer(req);
                if (auth == null || auth.getUserInfo().getId() != managerID) {
                    throw new NoPrivilegeException();
                }
            }
            if (StringUtils.isEmpty(password) || (managerID < 0 && (StringUtils.isBlank(username) || control.getUser(username) > 0))) {
                WebUtils.printAsJSON(res, JSONObject.create().put("fail", true));
                return;
            }
            // When a manager exists, fine_username is ignored: the stored manager is loaded by its
            // id and only the password changes.
            User manager = managerID > 0 ? control.getUser(managerID) : new User(username, null);
            manager.setPassword(UserControl.encodePassword(password));
            if (managerID < 0) {
                long superID = CustomRoleControl.getInstance().getSuperCustomRoleID();
                // the manager's id is the super role's where it is free
                if (control.getUser(superID) == null) {
                    manager.setId(superID);
                }
                control.saveUser(manager);
                CustomRoleControl.getInstance().addUserToCustomRole(superID, manager.getId());
            } else {
                control.saveUser(manager);
            }
        }
        WebUtils.printAsJSON(res, JSONObject.create().put("status", "success"));
    }
}
