package com.fr.web.core.actions;

import com.fr.base.chart.BaseChartPainter;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.stable.web.Repository;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.SessionPoolManager;
import com.fr.web.core.TemplateSessionIDInfo;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the actions on the charts of a session: each chart painter of the session is handed to
 * {@link #processPainter}, and what it adds to the list is written as a JSON array.
 */
public abstract class ChartActionBase extends ActionNoSessionCMD {

    protected abstract void processPainter(BaseChartPainter painter, Repository sessionIDInfo, List items)
            throws JSONException;

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        TemplateSessionIDInfo sessionIDInfo = SessionPoolManager.getSessionIDInfor(sessionID, TemplateSessionIDInfo.class);
        if (sessionIDInfo == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        Repository repository = new RepositoryDeal(req, sessionIDInfo);
        List items = new ArrayList();
        for (BaseChartPainter painter : sessionIDInfo.getChartPainters()) {
            processPainter(painter, repository, items);
        }
        JSONArray result = JSONArray.create();
        for (Object item : items) {
            result.put(item);
        }
        WebUtils.printAsJSON(res, result);
    }
}
