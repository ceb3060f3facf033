/*
 * Answers the "sms_get_records" command with the SMS send log as JSON. After a module privilege
 * check, actionCMD reads the optional startTime and endTime parameters and moves the end date
 * forward one day. getSMSInfo then turns both into Date bounds and builds a filtered Select
 * through getSingleSelectSQL. It runs that Select on a connection from the record database and
 * maps each row to a JSON object. The rows are printed under the "data" key.
 */
package com.fr.fs.web.service;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.DateUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;
import com.fr.record.DBRecordXManager;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取短信发送记录的请求
 * 
 * 
 */
public class ServerConfigSMSGetRecordsAction extends ActionNoSessionCMD {
    /**
     * 返回op名称
     * @return 名称
     */
    public String getCMD() {
        return "sms_get_records";
    }

    /**
     * 获取短信发送记录
     * @param req 请求
     * @param res 响应
     * @throws Exception
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The check throws before any parameter is read, so a caller without module privilege 5
        // gets NoPrivilegeException and no JSON output.
        long userId = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userId, 5L)) {
            throw new NoPrivilegeException();
        }
    	JSONObject jo = JSONObject.create();
        String startTime = WebUtils.getHTTPRequestParameter(req, "startTime");
        String endTime = WebUtils.getHTTPRequestParameter(req, "endTime");
        if (StringUtils.isNotBlank(endTime)){
            //把查询的结束时间加一天，避免最后一天的数据的缺失。
            Calendar c = Calendar.getInstance();
            c.setTime(DateUtils.string2Date(endTime, false));
            // Adding one to the day field lets Calendar roll over month and year ends, so the last
            // day of a month moves to the first day of the next month.
            c.set(Calendar.DATE, c.get(Calendar.DATE) + 1);
            // Reformatting to yyyy-MM-dd drops any time part, so the upper bound becomes midnight
            // at the start of the following day and rows from the whole requested last day fall
            // before it.
            endTime = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        }
        // A SQLException from getSMSInfo is logged there and then propagates out of actionCMD, so
        // nothing is printed in that case.
        jo.put("data",getSMSInfo(req,startTime,endTime));
        WebUtils.printAsJSON(res,jo);
    }

    /**
     * 根据起始时间获取短信发送记录
     * @param req 请求
     * @param startTime 起始时间,为空白的时候设置为 1970-01-01
     * @param endTime 结束时间,为空白的时候获取当前时间
     * @return 向前台返回的json数组
     * @throws Exception
     */
    private JSONArray getSMSInfo(HttpServletRequest req, String startTime, String endTime) throws Exception{
        // Only the date part of each bound is used, because SimpleDateFormat.parse reads a leading
        // yyyy-MM-dd and ignores the rest. The default "1970-01-01 00:00:00" therefore becomes
        // midnight of that day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;

        if(StringUtils.isBlank(startTime)){
            startTime = "1970-01-01 00:00:00";
        }

        Date start = sdf.parse(startTime);
        // A blank end bound means the current moment. actionCMD passes a blank end only when the
        // request had no endTime.
        Date end = StringUtils.isBlank(endTime) ? new Date() : sdf.parse(endTime);
        
        JSONArray jarray = JSONArray.create();
        // The connection is opened before the try. Once it is open, the finally block closes the
        // result set, the statement and the connection in reverse order of creation, whether or
        // not the query succeeds.
        Connection connection = DBRecordXManager.getDB().createConnection();
        try{
            Select select = getSingleSelectSQL(req, "fr_smsrecord",start,end, connection);
            preparedStatement = select.createPreparedStatement(connection);
            resultSet = preparedStatement.executeQuery();
            while (resultSet.next()){
            	JSONObject jo = JSONObject.create();
                jo.put("receiver", resultSet.getString("receiver"));
                jo.put("mobile",resultSet.getString("mobile"));
                jo.put("content",resultSet.getString("content"));
                // Timestamp.toString yields "yyyy-mm-dd hh:mm:ss.f…" with at least one fractional
                // digit, so the first 19 characters keep the value to whole seconds.
                jo.put("date",resultSet.getTimestamp("logtime").toString().substring(0,19));
                jo.put("result",resultSet.getBoolean("result"));
                jo.put("detail",resultSet.getString("detail"));
                jarray.put(jo);
            }
        }catch (SQLException e){
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            throw e;
        }finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(preparedStatement);
            DBUtils.closeConnection(connection);
        }
        return jarray;
    }

    /**
     * 按记录拼接sql语句，生成查询selet
     * @param req 请求
     * @param tName 表名
     * @param startTime 查询起始时间
     * @param endTime 查询的结束时间
     * @return select 查询的selet
     * @throws Exception
     */
    private Select getSingleSelectSQL(HttpServletRequest req, String tName, Date startTime,Date endTime, Connection conn) throws Exception{
        // receiver and content are optional filters; an empty or missing value adds no condition
        // for that column.
        String receiver = WebUtils.getHTTPRequestParameter(req, "receiver");
        String content = WebUtils.getHTTPRequestParameter(req, "content");
        try {
            // Both logtime bounds are always added, with the operator codes 3 and 5 as the Where
            // API takes them. receiver and content are wrapped in % wildcards on both sides, so
            // "li" becomes "%li%" and matches it anywhere in the column.
            Where where = new Where();
            where.addColumn("logtime", Types.TIMESTAMP, 3, startTime);
            where.addColumn("logtime", Types.TIMESTAMP, 5,endTime);
            if(StringUtils.isNotEmpty(receiver)){
                where.addColumn("receiver", Types.VARCHAR, 10, "%"+receiver+"%");
            }
            if(StringUtils.isNotEmpty(content)){
                where.addColumn("content", Types.VARCHAR, 10, "%" + content +"%");
            }
            // The dialect is generated from the live connection, so the SQL produced by Select
            // fits the database behind it.
            Select sl = new Select(new Table(tName), where,
                    DialectFactory.generateDialect(conn));
            sl.addColumnName("receiver");
            sl.addColumnName("mobile");
            sl.addColumnName("content");
            sl.addColumnName("logtime");
            sl.addColumnName("result");
            sl.addColumnName("detail");
            // Ordering by logtime fixes the order of the JSON array returned to the page.
            sl.addOrderBy("logtime", false);
            return sl;
        }catch (Exception e){
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            throw e;
        }
    }

}
