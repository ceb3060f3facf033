package com.fr.web.core.actions;

import com.fr.stable.CodeUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The export dialog of a report session: the format and the file name, by default the web title.
 * The other dialogs extend it with their cmd and template of /com/fr/web/core/dialog; each shows
 * the session's sessionID, webTitle and the page "pn" as pageIndex.
 */
public class ExportDialogAction extends ActionNoSessionCMD {

    private final String cmd;
    private final String template;

    public ExportDialogAction() {
        this("read_export_dialog", "export");
    }

    protected ExportDialogAction(String cmd, String template) {
        this.cmd = cmd;
        this.template = template;
    }

    public String getCMD() {
        return cmd;
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        ReportSessionIDInfor sessionIDInfor = SessionPoolManager.getSessionIDInfor(sessionID, ReportSessionIDInfor.class);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("sessionID", sessionID);
        map.put("webTitle", CodeUtils.htmlEncode(sessionIDInfor.getWebTitle()));
        map.put("pageIndex", CodeUtils.htmlEncode(WebUtils.getHTTPRequestParameter(req, "pn")));
        addValues(map);
        WebUtils.writeOutTemplate("/com/fr/web/core/dialog/" + template + ".html", res, map);
    }

    /**
     * Adds the values of the dialog's own template.
     */
    protected void addValues(Map<String, Object> map) {
    }
}
