/*
 * Handles sc_log_set: after the module privilege check it sets the record-to-log-database flag
 * from the isRecordToLogDB request parameter and passes the log configuration back to the provider
 * with setLogConfig. No body is printed; the writer is only flushed and closed.
 */
package com.fr.fs.systemmonitor.service;

import com.fr.base.ConfigManager;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.LogConfig;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerConfigSetLogAttrAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest request,
                          HttpServletResponse response) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(request);
        if (!UserControl.getInstance().hasModulePrivilege(userID, 9L)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(response);
        LogConfig logConfig = ConfigManager.getProviderInstance().getLogConfig();
        // Changes the object returned by getLogConfig in place; the setLogConfig call that follows
        // is what hands the change back to the provider.
        logConfig.setRecordToLogDB(WebUtils.getHTTPRequestBoolParameter(request,
                "isRecordToLogDB"));

        WebUtils.getHTTPRequestParameter(request, "loglevel");

        // 配置信息修改
        ConfigManager.getProviderInstance().setLogConfig(logConfig);
        writer.flush();
        writer.close();
    }

    public String getCMD() {
        return "sc_log_set";
    }

}
