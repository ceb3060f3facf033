package com.fr.fs.bakrestore.web.service.xml;

import com.fr.data.core.db.dml.Where;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The log tables of the record database that a log backup may clear. The global clear-log option
 * is the sum of the chosen tables' bits; every table dates its rows by logtime.
 */
public enum LogClearOption {
    ERROR_RECORD(1, "fr_errrecord"),
    FUNCTION_RECORD(2, "fr_functionrecord"),
    SMS_RECORD(4, "fr_smsrecord");

    /**
     * Where operator "less than".
     */
    private static final int LESS_THAN = 4;

    private final int bit;
    private final String tableName;

    LogClearOption(int bit, String tableName) {
        this.bit = bit;
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * The tables whose bits are set in option, for example 3 gives the error and function records.
     */
    public static LogClearOption[] parse(int option) {
        List<LogClearOption> options = new ArrayList<LogClearOption>();
        for (LogClearOption candidate : values()) {
            if ((option & candidate.bit) != 0) {
                options.add(candidate);
            }
        }
        return options.toArray(new LogClearOption[0]);
    }

    /**
     * Selects the rows logged before the last retainDays days.
     */
    public Where generateCleanWhere(int retainDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -retainDays);
        Where where = new Where();
        where.addColumn("logtime", Types.TIMESTAMP, LESS_THAN, calendar.getTime());
        return where;
    }
}
