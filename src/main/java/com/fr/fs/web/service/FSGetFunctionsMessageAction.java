/*
 * Streams a plain-text download that lists function usage records. Each row of the
 * fr_functionrecord table inside a month window holds a JSON object in its func column, and every
 * key of that object becomes one "key,logtime" line. actionCMD reads the start parameter and asks
 * getSelectSQL for the query. It runs the query through JdbcTemplate, whose extractor callback
 * fills a shared buffer, and prints that buffer once at the end. getSelectSQL opens a database
 * connection only to choose the SQL dialect, and closes it before returning.
 */
package com.fr.fs.web.service;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.data.dao.ResultSetExtractor;
import com.fr.fs.web.ActionAuthRootNoSessionCMD;
import com.fr.general.DateUtils;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.record.DBRecordXManager;
import com.fr.record.JdbcTemplate;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * fs处理post中funcmsg的action.
 *
 */
public class FSGetFunctionsMessageAction extends ActionAuthRootNoSessionCMD {

    /**
     * Command name returned by getCMD, under which this action is registered.
     */
    protected static final String CMD = "get_func_msg";

    @Override
    public String getCMD() {
        return CMD;
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // start chooses the window: -1 takes every record before the upper bound, and any other
        // value sets a lower bound in months relative to the current date.
        int start = WebUtils.getHTTPRequestIntParameter(req, "start");

        String fileName = "funcmsg.txt";
        String contentHeader = "attachment; filename = " + fileName;
        // Headers are set before the query runs, so the client receives an attachment named
        // funcmsg.txt.
        res.setContentType("text/plain");
        res.setHeader("Content-disposition", contentHeader);

        final Select selectSql = getSelectSQL(start);
        // When no Select can be built, the method logs and returns with only the headers set and
        // no body written.
        if (selectSql == null) {
            FineLoggerFactory.getLogger().info("create select failed");
            return;
        }
        // Final so the anonymous extractor can append to it; its text is printed only after the
        // whole result set has been read.
        final StringBuffer csvRowBuf = new StringBuffer();

        PrintWriter writer = WebUtils.createPrintWriter(res);

        try {
            new JdbcTemplate(DBRecordXManager.getDB()).executeQuery(selectSql, new ResultSetExtractor() {

                @Override
                public Object extractData(ResultSet rs) throws Exception {
                    while (rs.next()) {
                        String funcLineStr = rs.getString("func");
                        String time = GeneralUtils.objectToString(rs.getTimestamp("logtime"));
                        // Each key of the parsed object yields one line "key,time\r\n", so an
                        // object with keys a and b logged at time T gives two lines sharing T.
                        JSONObject jo = new JSONObject(funcLineStr);
                        Iterator keys = jo.keys();
                        while (keys.hasNext()) {
                            csvRowBuf.append(keys.next()).append(",").append(time).append("\r\n");
                        }
                    }
                    return csvRowBuf;
                }
            });
            // Printing happens only after executeQuery returns, so an exception during the query
            // leaves the body empty and jumps to the catch.
            writer.print(csvRowBuf.toString());
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("Function Massage get loginAction failed! : " + e.getMessage(), e);
        } finally {
            // The finally block flushes and closes the writer on both success and failure.
            writer.flush();
            writer.close();
        }

    }

    private Select getSelectSQL(int start) {
        Calendar cal = Calendar.getInstance();

        Where where = new Where();
        // Upper bound: the first day of a month taken from the current month plus two. Both
        // branches use the same bound.
        Date to = DateUtils.createDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 2, 1);
        if (start == -1) { // 表示取所有
            where.addColumn("logtime", Types.TIMESTAMP, 4, to);
        } else {
            // Shifts the calendar by 2 - start months. For example, start 0 moves it forward two
            // months and start 3 moves it back one month; the lower bound is the first day of the
            // resulting month.
            cal.add(Calendar.MONTH, 2 - start);
            Date from = DateUtils.createDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
            where.addColumn("logtime", Types.TIMESTAMP, 4, to);
            where.addColumn("logtime", Types.TIMESTAMP, 3, from);
        }

        where.addColumn("func", Types.VARCHAR, 1, "");

        Connection con = null;
        try {
            // The connection only lets DialectFactory pick a dialect; finally closes it whether or
            // not the Select was built.
            con = DBRecordXManager.getDB().createConnection();
            return new Select(new Table("fr_functionrecord"), where, DialectFactory.generateDialect(con));
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error("generate dialect failed! : " + e.getMessage(), e);
        } finally {
            DBUtils.closeConnection(con);
        }

        // Reached only when opening the connection or building the dialect threw; actionCMD treats
        // null as failure.
        return null;
    }
}
