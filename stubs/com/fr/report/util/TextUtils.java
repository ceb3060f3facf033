// Stand-in for the report/form engine (renderer): text helpers of the execution records.
package com.fr.report.util;

import java.util.Map;
import java.util.TreeMap;

public class TextUtils {

    private TextUtils() {
    }

    /**
     * The parameters as name=value pairs joined by "&", in name order, e.g. "a=1&b=2".
     */
    public static String createParamString(Map<String, Object> parameters) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(parameters).entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }
}
