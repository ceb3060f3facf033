/*
 * Answers "sc_check_regist_configured" with whether the licence in force grants any function, only
 * for users holding module privilege 8.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.license.function.VT4FR;
import com.fr.regist.FunctionPoint;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 检查是否已注册: the registration counts as configured when the licence in force grants at least
 * one function.
 */
public class CheckRegistConfiguredAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "sc_check_regist_configured";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);
        // Without module privilege 8 this throws NoPrivilegeException before the licence is read.
        if (!UserControl.getInstance().hasModulePrivilege(userID, 8L)) {
            throw new NoPrivilegeException();
        }
        boolean configured = false;
        // The raw cast views VT4FR.getAll() as FunctionPoints; |= keeps configured true once any
        // point is supported, so an empty list gives false.
        for (FunctionPoint point : (List<FunctionPoint>) (List) VT4FR.getAll()) {
            configured |= point.isSupport();
        }
        WebUtils.printAsJSON(res, JSONObject.create().put("configured", configured));
    }
}
