package com.fr.fs.systemmonitor.data;

import com.fr.record.DialectType;

/**
 * The function records of the log record database in the date range, one row each: column 0 is
 * the JSON keyed by the functions the record tells of used.
 */
public class FunctionProcessDBTableData extends LogRecordDBTableData {

    /**
     * The query is in the SQL of the dialect type; HSQL is the only one.
     */
    public FunctionProcessDBTableData(DialectType type) {
        super("SELECT FUNC FROM FR_FUNCTIONRECORD WHERE LOGTIME >= ? AND LOGTIME < ? AND FUNC <> ''", "func");
    }
}
