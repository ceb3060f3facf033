package com.fr.fs.web.service;

import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 上报操作耗时: a page reports how long its operations took, as the JSON object opTimeMap of
 * operation name to milliseconds. The server adds them to counters kept in memory and answers the
 * counters of every operation: count, total and max milliseconds.
 */
public class ServerConfigReportOPTimeMapAction extends ActionNoSessionCMD {

    private static final Map<String, long[]> OP_TIMES = new TreeMap<String, long[]>();

    @Override
    public String getCMD() {
        return "sc_report_optime_map";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String reported = WebUtils.getHTTPRequestParameter(req, "opTimeMap");
        JSONObject jo = JSONObject.create();
        synchronized (OP_TIMES) {
            if (StringUtils.isNotBlank(reported)) {
                JSONObject map = new JSONObject(reported);
                for (Iterator<String> it = map.keys(); it.hasNext(); ) {
                    String op = it.next();
                    long time = map.getLong(op);
                    long[] counter = OP_TIMES.computeIfAbsent(op, k -> new long[3]);
                    counter[0]++;
                    counter[1] += time;
                    counter[2] = Math.max(counter[2], time);
                }
            }
            for (Map.Entry<String, long[]> entry : OP_TIMES.entrySet()) {
                long[] counter = entry.getValue();
                jo.put(entry.getKey(), JSONObject.create().put("count", counter[0]).put("total", counter[1]).put("max", counter[2]));
            }
        }
        WebUtils.printAsJSON(res, jo);
    }
}
