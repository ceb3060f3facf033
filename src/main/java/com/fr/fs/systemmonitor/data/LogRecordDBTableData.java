package com.fr.fs.systemmonitor.data;

import com.fr.data.core.db.DBUtils;
import com.fr.general.DateUtils;
import com.fr.general.data.DataModel;
import com.fr.record.DBRecordXManager;
import com.fr.script.Calculator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Table data that one query of the log record database gives. The query's parameters come in
 * pairs: the start and the end of the days from the parameter startTime to the parameter endTime
 * ("yyyy-MM-dd", both days included). Without startTime the range has no start; without endTime it
 * ends with today.
 */
abstract class LogRecordDBTableData {

    private final String sql;
    private final String[] columnNames;

    LogRecordDBTableData(String sql, String... columnNames) {
        this.sql = sql;
        this.columnNames = columnNames;
    }

    public DataModel createDataModel(Calculator calculator) throws Exception {
        Timestamp from = dayStart(calculator.eval("=$startTime"), 0);
        Timestamp to = dayStart(calculator.eval("=$endTime"), 1);
        List<Object[]> rows = new ArrayList<Object[]>();
        Connection conn = DBRecordXManager.getDB().createConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(sql);
            for (int i = 1, count = stmt.getParameterMetaData().getParameterCount(); i < count; i += 2) {
                stmt.setTimestamp(i, from);
                stmt.setTimestamp(i + 1, to);
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                Object[] row = new Object[columnNames.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getObject(i + 1);
                }
                rows.add(row);
            }
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(stmt);
            DBUtils.closeConnection(conn);
        }
        return new RowsDataModel(columnNames, rows);
    }

    /**
     * The start of the day daysAfter days after the given one; a missing day is the epoch for
     * the start of a range and today for its end.
     */
    private static Timestamp dayStart(Object day, int daysAfter) {
        Date date = DateUtils.string2Date(day == null ? null : String.valueOf(day), false);
        if (date == null && daysAfter == 0) {
            return new Timestamp(0);
        }
        Calendar c = Calendar.getInstance();
        if (date != null) {
            c.setTime(date);
        }
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, daysAfter);
        return new Timestamp(c.getTimeInMillis());
    }
}
