package com.fr.fs.systemmonitor.data;

import com.fr.record.DialectType;

/**
 * One row for each template run in the date range, the latest first: its name, the time of its
 * latest run, its state (1 where it has error records in the range, else 0) and the number of days
 * it ran on.
 */
public class ReportUsageDetailTableData extends LogRecordDBTableData {

    /**
     * The query is in the SQL of the dialect type; HSQL is the only one.
     */
    public ReportUsageDetailTableData(DialectType type) {
        super("SELECT U.TNAME, U.LOGTIME, CASE WHEN EXISTS (SELECT 1 FROM FR_ERRRECORD E WHERE E.TNAME = U.TNAME"
                + " AND E.LOGTIME >= ? AND E.LOGTIME < ?) THEN 1 ELSE 0 END, U.DAYS"
                + " FROM (SELECT TNAME, MAX(LOGTIME) LOGTIME, COUNT(DISTINCT CAST(LOGTIME AS DATE)) DAYS"
                + " FROM FR_EXECRECORD WHERE LOGTIME >= ? AND LOGTIME < ? GROUP BY TNAME) U ORDER BY U.LOGTIME DESC",
                "tname", "logtime", "state", "activedays");
    }
}
