/*
 * Answers the "report" command with a JSON object giving the work directory and an "unExistFiles"
 * list. It applies the same module privilege 9 check and AIOperation license check as the global
 * style scan. It walks all reportlet entries from ReportletEntryDAO and looks up each entry's
 * parent folder node through EntryControl.
 */
package com.fr.fs.web.service;

import com.fr.fs.control.EntryControl;
import com.fr.fs.control.UserControl;
import com.fr.fs.dao.ReportletEntryDAO;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.license.function.VT4FR;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSystemReportExamineAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "report";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userId, 9L)) {
            throw new NoPrivilegeException();
        }
        // Checked after the privilege check and before the writer is created.
        VT4FR.AIOperation.checkSupport();
        PrintWriter pw = WebUtils.createPrintWriter(res);
        JSONObject jo = new JSONObject();
        List reports = ReportletEntryDAO.getInstance().getReports();
        ArrayList unExistReports = new ArrayList();
        for (int i = 0; i < reports.size(); i++) {
            ReportletEntry report = (ReportletEntry) reports.get(i);
            if (EntryControl.getInstance().getFolderNode(report.getParentId()) == null) {
            }
        }
        // The work directory is given as the fixed relative name "reportlets", not as a resolved
        // filesystem path.
        jo.put("workDirectory", "reportlets");
        jo.put("unExistFiles", unExistReports);
        pw.print(jo);
        pw.flush();
        pw.close();
    }
}
