package com.fr.report;

import com.fr.plugin.ExtraClassManager;

/**
 * Hands out what the registered plug-ins provide to the report engine and its workflow, by tag
 * (e.g. "ProcessOperatorCreator", "WriteHTMLExporterProvider").
 */
public class ExtraReportClassManager {

    private static final ExtraReportClassManager INSTANCE = new ExtraReportClassManager();

    private ExtraReportClassManager() {
    }

    public static ExtraReportClassManager getInstance() {
        return INSTANCE;
    }

    /**
     * The first thing a plug-in registered under the tag, or null.
     */
    public Object getSingle(String tag) {
        return ExtraClassManager.getInstance().getSingle(tag);
    }
}
