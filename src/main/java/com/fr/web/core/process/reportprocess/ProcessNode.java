/*
 * Holds one node of a report process, stored as a row of FR_PROCESS_NODE through TABLE_MAPPER. Its
 * reports are kept as one JSON array text in reportControl. getReportControls parses that text
 * into ReportControl objects, and getAllRelatedUsers and createJSONObject both build on that
 * result.
 */
package com.fr.web.core.process.reportprocess;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;

import java.io.Serializable;
import java.sql.Types;

/**
 * A node of a report process: the reports to fill or check at that step, each with its operator.
 */
public class ProcessNode implements ProcessElement, Serializable {

    private static final long serialVersionUID = -2306425846180376214L;

    public static final String PROCESS_ID = "processId";
    public static final String REPORT_CONTROL = "reportControl";

    private long id = -1;
    private long processId = -1;
    private String name;
    /**
     * A JSON array of ReportControl strings (ReportControl.toString()), one for each report.
     */
    private String reportControl;

    /**
     * id is the primary key; reportControl, which holds the text of every report of the node, gets
     * the DATA_LEN column size.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(ProcessNode.class,
            new Table("FR_PROCESS_NODE"), new FieldColumnMapper[]{
            new PrimaryKeyFCMapper(ProcessConstant.ID, Types.BIGINT, new ColumnSize(ProcessConstant.ID_LEN)),
            new CommonFieldColumnMapper(PROCESS_ID, Types.BIGINT, new ColumnSize(ProcessConstant.ID_LEN), false),
            new CommonFieldColumnMapper(ProcessConstant.NAME, Types.VARCHAR, new ColumnSize(ProcessConstant.NAME_LEN), true),
            new CommonFieldColumnMapper(REPORT_CONTROL, Types.VARCHAR, new ColumnSize(ProcessConstant.DATA_LEN), false),
    }, (String[][]) null);

    public ProcessNode() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getReportControl() {
        return reportControl;
    }

    /**
     * The reports of the node; an empty or unreadable reportControl gives none.
     */
    public ReportControl[] getReportControls() {
        // One try covers the whole loop, so a single entry that fails to parse discards every
        // entry, not just itself.
        try {
            JSONArray ja = new JSONArray(reportControl);
            ReportControl[] result = new ReportControl[ja.length()];
            for (int i = 0; i < result.length; i++) {
                result[i] = new ReportControl(ja.getString(i));
            }
            return result;
        } catch (Exception e) {
            return new ReportControl[0];
        }
    }

    /**
     * The users of every report's operator, in report order; duplicates are kept.
     */
    public long[] getAllRelatedUsers() {
        long[] result = new long[0];
        ReportControl[] controls = getReportControls();
        // Reports without an operator add nothing, and ArrayUtils.addAll builds a new array each
        // time. Two reports whose operators give [1, 2] and [2] yield [1, 2, 2].
        for (int i = 0; i < controls.length; i++) {
            if (controls[i].getOperator() != null) {
                result = ArrayUtils.addAll(result, controls[i].getOperator().getAllUserId());
            }
        }
        return result;
    }

    public JSONObject createJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put(ProcessConstant.ID, id);
        jo.put(PROCESS_ID, processId);
        jo.put(ProcessConstant.NAME, name);
        JSONArray reports = new JSONArray();
        ReportControl[] controls = getReportControls();
        for (int i = 0; i < controls.length; i++) {
            // Each report's string is parsed back into a JSON object, so the output nests objects
            // rather than strings; an unreadable reportControl gives an empty array here.
            reports.put(new JSONObject(controls[i].toString()));
        }
        jo.put(REPORT_CONTROL, reports);
        return jo;
    }
}
