/*
 * Acts as an optimistic version check on the shared ServerConfigService.PLATFORM_VERSIONID. The
 * caller sends the stamp it last read. On a match the stamp is advanced to the current time and an
 * empty body is returned; on a mismatch -1 is written. The method is synchronized, so calls on
 * this action instance cannot interleave the compare and the update.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerConfigEmailAttrSetAction extends ActionNoSessionCMD {

    @Override
    public synchronized void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userId, 5)) {
            throw new NoPrivilegeException();
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // A non-numeric value makes Long.parseLong throw NumberFormatException before anything is
        // written.
        long platformVersion = Long.parseLong(WebUtils.getHTTPRequestParameter(req, "fr_platform_version"));
        if (ServerConfigService.PLATFORM_VERSIONID == platformVersion) {
            // Example: the client sent 1700 and the stamp is 1700, so the stamp becomes the
            // current millisecond time and any other client still holding 1700 now receives -1.
            ServerConfigService.PLATFORM_VERSIONID = (new Date()).getTime();
            writer.flush();
            writer.close();
        } else {
            writer.print(-1);
            writer.flush();
            writer.close();
        }

    }

    @Override
    public String getCMD() {
        return "sc_email_attr";
    }
}
