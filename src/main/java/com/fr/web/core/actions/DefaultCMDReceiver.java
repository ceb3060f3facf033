package com.fr.web.core.actions;

import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The receiver of the report service: it has no cmd of its own and hands each request, with its
 * session id, to the action whose cmd the request names.
 */
public class DefaultCMDReceiver implements RequestCMDReceiver {

    private final RequestCMDReceiver[] actions = {
            new ChartAutoRefreshAction(),
            new LoadContentAction(),
            new FitConfigAction(),
            new RefreshWorkDataAction(),
            new PpContentAction(),
            new CompanyWebsiteAction(),
            new ExcelCacheCleanAction(),
            new PtInstallAction(),
            new GetAllProcessAction(),
            new GetAllUsersAction(),
            new MoveCheckAction(),
            new TaskBackAction(),
            new TaskPassAction(),
            new TaskReportAction()
    };

    public String getCMD() {
        return null;
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        actionCMD(req, res, null);
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        WebActionsDispatcher.dealForActionCMD(req, res, sessionID, actions);
    }
}
