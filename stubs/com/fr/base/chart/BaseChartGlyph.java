// Stand-in for the report/form engine (renderer): one chart; it gives the page the chart's attributes, not a drawing.
package com.fr.base.chart;

import com.fr.json.JSONObject;
import com.fr.stable.web.Repository;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BaseChartGlyph {

    private String chartID;

    public void setChartID(String chartID) {
        this.chartID = chartID;
    }

    /**
     * "chartAttr": the chart's id, size and place; "actionModel": the widgets it depends on.
     */
    public Map<String, Object> toJSONMap(String[] widgetDependenced, int width, int height, Repository repository,
                                         int sheetIndex, String ecName) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("chartAttr", JSONObject.create().put("id", chartID).put("width", width).put("height", height)
                .put("sheetIndex", sheetIndex).put("ecName", ecName));
        map.put("actionModel", JSONObject.create().put("dependence", Arrays.asList(widgetDependenced)));
        return map;
    }
}
