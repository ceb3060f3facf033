package com.fr.fs.systemmonitor.service;

import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreXMLFileManager;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers "sc_log_clean_get" with the log tables that a log backup clears, as the sum of their
 * bits (see LogClearOption), kept in the backup configuration of the work folder.
 */
public class ServerConfigGetLogCleanConfigAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(request);
        if (!UserControl.getInstance().hasModulePrivilege(userID, 9L)) {
            throw new NoPrivilegeException();
        }
        WebUtils.printAsJSON(response, JSONObject.create().put("clearLogOption",
                FSBakRestoreXMLFileManager.getInstance().getGlobalConfig().getClearLogOption()));
    }

    public String getCMD() {
        return "sc_log_clean_get";
    }
}
