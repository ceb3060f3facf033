// Stand-in for the report/form engine (renderer): the chart data sent to each session's page, by chart id.
package com.fr.base.chart;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChartWebSource {

    private static final Map<String, Map<String, Map>> SOURCES = new ConcurrentHashMap<String, Map<String, Map>>();

    private ChartWebSource() {
    }

    public static boolean containsChartSource(String sessionID, String chartID) {
        Map<String, Map> charts = SOURCES.get(sessionID);
        return charts != null && charts.containsKey(chartID);
    }

    public static void putChartSource(String sessionID, String chartID, Map source) {
        SOURCES.computeIfAbsent(sessionID, k -> new ConcurrentHashMap<String, Map>()).put(chartID, source);
    }

    public static void removeChartSources(String sessionID) {
        SOURCES.remove(sessionID);
    }
}
