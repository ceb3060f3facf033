/*
 * Answers get_monitor_info with one boolean telling whether the current user holds the privilege
 * on the fixed module id 9.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.UserControl;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Whether the signed-in user may use the system monitor module, as {"monitor"}.
 */
public class FSSetAuthGetMonitorInfoAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_monitor_info";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The id comes from the request's signed-in user, so no user id is taken from the
        // parameters.
        WebUtils.printAsJSON(res, JSONObject.create().put("monitor", UserControl.getInstance().hasModulePrivilege(ServiceUtils.getCurrentUserID(req), 9L)));
    }
}
