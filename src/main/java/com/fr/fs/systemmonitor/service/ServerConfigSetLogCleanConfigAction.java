package com.fr.fs.systemmonitor.service;

import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreManagerProvider;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreXMLFileManager;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers "sc_log_clean_set" by saving the log tables that a log backup clears (the parameter
 * logOp, the sum of their bits) to the backup configuration of the work folder.
 */
public class ServerConfigSetLogCleanConfigAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(request);
        if (!UserControl.getInstance().hasModulePrivilege(userID, 9L)) {
            throw new NoPrivilegeException();
        }
        FSBakRestoreManagerProvider manager = FSBakRestoreXMLFileManager.getInstance();
        manager.getGlobalConfig().setClearLogOption(WebUtils.getHTTPRequestIntParameter(request, "logOp", 0));
        manager.writeResource();
    }

    public String getCMD() {
        return "sc_log_clean_set";
    }
}
