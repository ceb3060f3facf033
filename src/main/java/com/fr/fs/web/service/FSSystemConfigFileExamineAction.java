/*
 * Answers the "configfile" command with a JSON object describing how the server is deployed and
 * where its work directory is. It first confirms that the current user holds module privilege 9.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.Inter;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.workspace.WorkContext;

import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSystemConfigFileExamineAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "configfile";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userId, 9L)) {
            // Thrown before the writer is created, so a refused user gets no partial JSON.
            throw new NoPrivilegeException();
        }
        Locale locale = WebUtils.getLocale(req);
        PrintWriter pw = WebUtils.createPrintWriter(res);
        JSONObject jo = new JSONObject();
        // For a WAR deployment the prefix is empty, and deploy_type is just the "war_deploy" text.
        // Otherwise the "not_war" text is put in front of it. Both texts are looked up in the
        // request's locale.
        String deployType = WorkContext.getCurrent().isWarDeploy() ? "" : Inter.getLocText("FS-System-not_war", locale);
        jo.put("deploy_type", deployType + Inter.getLocText("FS-System-war_deploy", locale));
        jo.put("resource_path", WorkContext.getCurrent().getPath());
        pw.print(jo);
        pw.flush();
        pw.close();
    }
}
