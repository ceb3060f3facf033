/*
 * Answers sc_log_get with the current setting for recording logs to the log database, read from
 * the log configuration after the module privilege check. The loglevel member is sent as an empty
 * string, and the object is written with printAsJSON.
 */
package com.fr.fs.systemmonitor.service;

import com.fr.base.ConfigManager;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.LogConfig;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerConfigGetLogAttrAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest request,
                          HttpServletResponse response) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(request);
        if (!UserControl.getInstance().hasModulePrivilege(userID, 9L)) {
            throw new NoPrivilegeException();
        }
        JSONObject jo = new JSONObject();
        LogConfig logConfig = ConfigManager.getProviderInstance().getLogConfig();
        jo.put("isRecordToLogDB", logConfig.isRecordToLogDB());
        jo.put("loglevel", "");
        WebUtils.printAsJSON(response, jo);
    }

    public String getCMD() {
        return "sc_log_get";
    }

}
