// Stand-in for the report/form engine (renderer): the session of one opened template, kept in the SessionPoolManager.
package com.fr.web.core;

import com.fr.base.chart.BaseChartPainter;
import com.fr.web.session.SessionIDInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TemplateSessionIDInfo extends SessionIDInfo {

    protected final String sessionID;
    /**
     * The template's path under the reportlets folder.
     */
    protected String bookPath;
    protected final Context context = new Context();
    private final Map<String, Object> parameterMap = new HashMap<String, Object>();

    protected TemplateSessionIDInfo() {
        sessionID = SessionPoolManager.addSessionIDInfor(this);
    }

    public String getSessionID() {
        return sessionID;
    }

    public String getRelativePath() {
        return bookPath;
    }

    /**
     * The stand-in pool keeps a session until the server stops, so the time of use is not kept.
     */
    public void updateTime() {
    }

    public synchronized void putParameterMap4ExecuteAll(Map<String, Object> parameters) {
        if (parameters != null) {
            parameterMap.putAll(parameters);
        }
    }

    /**
     * A copy of the session's parameters.
     */
    public synchronized Map<String, Object> getParameterMap4ExecuteAll() {
        return new HashMap<String, Object>(parameterMap);
    }

    public Map<String, Object> getParameterMap4Execute() {
        return getParameterMap4ExecuteAll();
    }

    /**
     * The charts of the session's template; a stand-in report template holds none.
     */
    public List<BaseChartPainter> getChartPainters() {
        return Collections.emptyList();
    }

    /**
     * What the page of the session shows; the stand-in sets no title of its own.
     */
    public static class Context {

        public String getTitle() {
            return null;
        }
    }
}
