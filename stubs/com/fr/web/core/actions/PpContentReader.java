// Stand-in for the report engine's print-preview renderer: writes the session's calculated workbook as HTML tables.
package com.fr.web.core.actions;

import com.fr.io.exporter.HTMLExporter;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PpContentReader {

    private static final PpContentReader INSTANCE = new PpContentReader();

    public static PpContentReader getInstance() {
        return INSTANCE;
    }

    public void read(String sessionID, HttpServletRequest req, HttpServletResponse res) throws Exception {
        ReportSessionIDInfor info = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
        if (info == null) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND, "No session " + sessionID);
            return;
        }
        res.setContentType("text/html;charset=UTF-8");
        new HTMLExporter().export(res.getOutputStream(), info.getWorkBook2Show());
    }
}
