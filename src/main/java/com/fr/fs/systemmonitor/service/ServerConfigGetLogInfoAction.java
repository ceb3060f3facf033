/*
 * Answers sc_get_loginfo with one page of error records from the fr_errrecord table, plus the
 * log-to-database flag and the total page count. actionCMD reads the date range and paging
 * parameters; getFilterLogInfoList returns the records that carry an error message, taking them
 * from a cache or, on a miss, from getLogInfo, which runs the Select built by getSelectSQL ordered
 * by logtime. generateRes shapes the chosen page into JSON. The cache and the per-range lock map
 * are instance fields shared by all requests to this action.
 */
package com.fr.fs.systemmonitor.service;

import com.fr.base.ConfigManager;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.platform.LogRecordAccessCache;
import com.fr.fs.web.platform.QueryKey;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.DateUtils;
import com.fr.general.LogConfig;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.record.DBRecordXManager;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ServerConfigGetLogInfoAction extends ActionNoSessionCMD {

    /**
     * Length of a yyyy-MM-dd HH:mm:ss prefix; longer time text, such as one with a fraction of a
     * second, is cut to it.
     */
    private static final int TIMESPLITLENGTH = 19;
    // 错误信息超过该长度时截断并显示"..."
    private static final int OMISSIONLENGTH = 35;
    /**
     * Query results keyed by the start and end text; every lookup and insert passes the current
     * time in milliseconds.
     */
    private LogRecordAccessCache<LogInfo> logRecordCache = new LogRecordAccessCache<LogInfo>();

    /**
     * 为每一个查询条件维护一个锁，防止同步锁太大，降低并发能力
     */
    private Map<QueryKey, Object> queryLock = new LinkedHashMap<QueryKey, Object>() {
        @Override
        public boolean removeEldestEntry(Map.Entry<QueryKey, Object> eldest) {
            // 最多保留8个锁
            return size() > 8;
        }
    };

    @Override
    public void actionCMD(HttpServletRequest request,
                          HttpServletResponse response) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(request);
        if (!UserControl.getInstance().hasModulePrivilege(userID, 9L)) {
            throw new NoPrivilegeException();
        }
        JSONObject jo = new JSONObject();
        PrintWriter writer = WebUtils.createPrintWriter(response);
        LogConfig logConfig = ConfigManager.getProviderInstance().getLogConfig();
        jo.put("isRecordToLogDB", logConfig.isRecordToLogDB());
        jo.put("loglevel", "");
        // Both bounds are optional yyyy-MM-dd text; blank values get defaults in getLogInfo.
        String startTime = WebUtils.getHTTPRequestParameter(request,
                "startTime");
        String endTime = WebUtils.getHTTPRequestParameter(request,
                "endTime");

        // 将endTime往后推一天
        if (StringUtils.isNotBlank(endTime)) {
            // Setting DATE to day plus one relies on the lenient Calendar to roll over, so the
            // last day of a month becomes the first of the next and the result is formatted back
            // as yyyy-MM-dd.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            c.setTime(DateUtils.string2Date(endTime, false));
            c.set(Calendar.DATE, c.get(Calendar.DATE) + 1);
            endTime = simpleDateFormat.format(c.getTime());
        }
        List<LogInfo> list = getFilterLogInfoList(startTime, endTime);
        // pn is 1-based and pageCount is a divisor below, so it has to be nonzero.
        int pn = WebUtils.getHTTPRequestIntParameter(request, "pn");
        int pageCount = WebUtils.getHTTPRequestIntParameter(request,
                "pageCount");

        // pn is 1-based. With 25 records and pageCount 10, pn 2 gives start 10 and end 20, pn
        // 3 gives 20 to 25, and a page past the last gives 25 to 25, no items.
        int len = list.size();
        // 一页的开始
        int start = Math.min((pn - 1) * pageCount, len);
        // 一页的最后
        int end = Math.min(pn * pageCount, len);

        // 分页数
        int totalPages = 0;
        // Rounds the page count up: 25 records at 10 per page give 3 pages, 20 give 2, and no
        // records give 0.
        if (len % pageCount == 0) {
            totalPages = len / pageCount;
        } else {
            totalPages = len / pageCount + 1;
        }
        // With no records end is 0 and slicing is skipped, leaving an empty items array.
        if (end != 0) {
            list = list.subList(start, end);
        }
        generateRes(jo, list, totalPages);
        writer.print(jo);
        writer.flush();
        writer.close();

    }

    /**
     * Turns each record into reportname, logtime, error and detailError members, then adds items
     * and totalpages to jo. The short error keeps 35 characters plus ..., so a 50-character
     * message shows as 38 characters. String.valueOf turns a null field into the text null, which
     * is non-empty.
     */
    private void generateRes(JSONObject jo, List<LogInfo> list, int totalPages)
            throws JSONException {
        JSONArray ja = new JSONArray();
        JSONObject obj = null;
        for (LogInfo logInfo : list) {
            obj = new JSONObject();
            obj.put("reportname", logInfo.getReportname());
            String time = String.valueOf(logInfo.getLogtime());
            if (time.length() > TIMESPLITLENGTH) {
                time = time.substring(0, TIMESPLITLENGTH);
            }
            obj.put("logtime", time);
            String error = String.valueOf(logInfo.getError());
            String showError = null;
            String errorAll = null;
            if (StringUtils.isNotEmpty(error) && error.length() > OMISSIONLENGTH) {
                showError = error.substring(0, OMISSIONLENGTH);
                showError = showError + "...";
            } else {
                showError = error;
            }
            String allError = String.valueOf(logInfo.getDetailError());
            errorAll = StringUtils.isEmpty(allError) ? error : allError;

            obj.put("detailError", errorAll);
            obj.put("detailError", error);
            obj.put("error", showError);
            ja.put(obj);
        }
        jo.put("items", ja);
        jo.put("totalpages", totalPages);
    }

    /**
     * Replaces a blank start with a fixed earliest start and a blank end with today, then parses
     * both as yyyy-MM-dd; parse reads from the beginning and ignores any time part after the date.
     * Each row's trace, tname, logtime and msg fill a LogInfo. An SQLException is logged and the
     * rows read so far are returned, and the finally block closes result set, statement and
     * connection.
     */
    private List<LogInfo> getLogInfo(String startTime, String endTime)
            throws Exception {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        PreparedStatement stmt = null;
        ResultSet rs = null;
        if (StringUtils.isBlank(startTime)) {
            startTime = "1970-01-01 00:00:00";
        }
        if (StringUtils.isBlank(endTime)) {
            endTime = simpleDateFormat.format(new Date());
        }
        Date startDate = simpleDateFormat.parse(startTime);
        Date endDate = simpleDateFormat.parse(endTime);
        Connection conn = DBRecordXManager.getDB().createConnection();
        Select selsql = getSelectSQL(startDate, endDate, conn);

        List<LogInfo> infos = new ArrayList<LogInfo>();
        try {
            stmt = selsql.createPreparedStatement(conn);
            rs = stmt.executeQuery();
            while (rs.next()) {
                LogInfo logInfo = new LogInfo(rs.getString("trace"), rs
                        .getString("tname"), rs.getTimestamp("logtime"), rs
                        .getString("msg"));
                infos.add(logInfo);

            }
        } catch (SQLException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(stmt);
            DBUtils.closeConnection(conn);
        }
        return infos;
    }

    /**
     * Checks the cache without locking first. On a miss it takes the lock object for this
     * start/end pair, created under synchronized (this) so two requests for one range share it,
     * then checks again so that requests waiting on the same lock reuse the result the first one
     * cached instead of querying again; different ranges can query in parallel. The filtered
     * result is a new list, so the cached list is left unchanged.
     */
    private List<LogInfo> getFilterLogInfoList(String startTime, String endTime) throws Exception {
        List<LogInfo> logs = logRecordCache.getQueryResult(startTime, endTime, System.currentTimeMillis());
        if (logs == null) {
            QueryKey key = null;
            Object locker = null;
            synchronized (this) {
                key = new QueryKey(startTime, endTime);
                locker = queryLock.get(key);
                if (locker == null) {
                    locker = new Object();
                    queryLock.put(key, locker);
                }
            }
            synchronized (locker) {
                logs = logRecordCache.getQueryResult(startTime, endTime, System.currentTimeMillis());
                if (logs == null) {
                    logs = getLogInfo(startTime, endTime);
                    logRecordCache.addToCache(startTime, endTime, logs, System.currentTimeMillis());
                }
            }
        }

        List<LogInfo> filterRes = new ArrayList<LogInfo>();
        for (LogInfo info : logs) {
            if (info.getError() != null) {
                filterRes.add(info);
            }
        }
        return filterRes;
    }

    /**
     * Builds a Select on fr_errrecord with two logtime conditions from the start and end dates,
     * ordered by logtime. Any exception is logged rather than thrown, so the caller gets null if
     * the Select was never created.
     */
    private Select getSelectSQL(Date startDate, Date endDate, Connection conn)
            throws Exception {

        Select sel = null;
        try {
            Where where = new Where();
            where.addColumn("logtime", Types.TIMESTAMP,
                    3, startDate);
            where
                    .addColumn("logtime", Types.TIMESTAMP,
                            5, endDate);
            sel = new Select(new Table("fr_errrecord"), where, DialectFactory
                    .generateDialect(conn));
            sel.addOrderBy("logtime", false);

        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

        return sel;
    }

    public String getCMD() {
        return "sc_get_loginfo";
    }

    /**
     * Row holder whose constructor takes detail error, report name, time and error in that order,
     * matching trace, tname, logtime and msg as getLogInfo passes them.
     */
    private class LogInfo {
        private String reportname;
        private String detailError;
        private String error;
        private Date logtime;

        public LogInfo(String detailError, String reportname, Date logtime, String error) {
            this.reportname = reportname;
            this.detailError = detailError;
            this.error = error;
            this.logtime = logtime;
        }

        public String getReportname() {
            return reportname;
        }

        public Date getLogtime() {
            return logtime;
        }

        public String getDetailError() {
            return detailError;
        }

        public String getError() {
            return error;
        }
    }
}
