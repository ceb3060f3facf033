package com.fr.decision.log;

import com.fr.base.ConfigManager;
import com.fr.data.core.db.DBUtils;
import com.fr.general.DeclareRecordType;
import com.fr.json.JSONObject;
import com.fr.record.DBRecordXManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

/**
 * One run of a template: the session, the template, the kind of work, its parameters, the SQL it
 * sent and what it cost. {@link #record()} keeps it in the log record database.
 */
public class ExecuteMessage {

    private static final String INSERT_EXECUTE = "INSERT INTO FR_EXECRECORD (TNAME, LOGTIME, TYPE, SESSIONID, PARA,"
            + " SQLTEXT, SQLTIME, CONSUME, MEMORY, TEMPLATEID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    private static final String INSERT_FUNCTION = "INSERT INTO FR_FUNCTIONRECORD (FUNC, LOGTIME) VALUES (?, ?)";
    private static final String INSERT_ERROR = "INSERT INTO FR_ERRRECORD (TNAME, LOGTIME, MSG, TRACE) VALUES (?, ?, ?, ?)";

    private final String sessionID;
    private final String tname;
    private final DeclareRecordType type;
    private final String para;
    private final String sql;
    private final long sqlTime;
    private final long consume;
    private final String templateId;
    private long memory;

    private ExecuteMessage(String sessionID, String tname, DeclareRecordType type, String para, String sql,
                           long sqlTime, long consume, String templateId) {
        this.sessionID = sessionID;
        this.tname = tname;
        this.type = type;
        this.para = para;
        this.sql = sql;
        this.sqlTime = sqlTime;
        this.consume = consume;
        this.templateId = templateId;
    }

    /**
     * @param tname the template's path under the reportlets folder
     * @param sqlTime the time spent in SQL, ms
     * @param consume the time the run took, ms
     */
    public static ExecuteMessage build(String sessionID, String tname, DeclareRecordType type, String para,
                                       String sql, long sqlTime, long consume, String templateId) {
        return new ExecuteMessage(sessionID, tname, type, para, sql, sqlTime, consume, templateId);
    }

    public ExecuteMessage memory(long memory) {
        this.memory = memory;
        return this;
    }

    /**
     * Writes the run into FR_EXECRECORD, and its kind of work as a used function into
     * FR_FUNCTIONRECORD.
     */
    public void record() throws Exception {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        execute(INSERT_EXECUTE, tname, now, type.name(), sessionID, para, sql, sqlTime, consume, memory, templateId);
        execute(INSERT_FUNCTION, JSONObject.create().put(type.name(), 1).toString(), now);
    }

    /**
     * Writes a failed run of the template tname into FR_ERRRECORD, where the log config records
     * to the log database.
     */
    public static void recordError(String tname, Throwable e) throws Exception {
        if (ConfigManager.getProviderInstance().getLogConfig().isRecordToLogDB()) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            execute(INSERT_ERROR, tname, new Timestamp(System.currentTimeMillis()), e.getMessage(), trace.toString());
        }
    }

    private static void execute(String insert, Object... values) throws Exception {
        Connection conn = DBRecordXManager.getDB().createConnection();
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement(insert);
            for (int i = 0; i < values.length; i++) {
                stmt.setObject(i + 1, values[i]);
            }
            stmt.execute();
        } finally {
            DBUtils.closeStatement(stmt);
            DBUtils.closeConnection(conn);
        }
    }
}
