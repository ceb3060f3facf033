/*
 * Answers the getUsageInfo command with one JSON array, infos, describing usage detail rows. After
 * the module privilege check it opens a record-database connection, builds
 * ReportUsageDetailTableData for the connection's dialect, evaluates it with the request
 * parameters, and lets getInfos turn each row into a JSON object appended to the ja field, which
 * is reset for every request. The connection is closed in a finally block whatever happens while
 * querying or writing.
 */
package com.fr.fs.systemmonitor.service;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.fs.control.UserControl;
import com.fr.fs.systemmonitor.data.ReportUsageDetailTableData;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.general.data.DataModel;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.record.DBRecordXManager;
import com.fr.record.DialectType;
import com.fr.script.Calculator;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerModuleGetUsageDetailAction extends ActionNoSessionCMD {

    private JSONArray ja;

    public String getCMD() {
        return "getUsageInfo";
    }

    @Override
    public void actionCMD(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(request);
        if (!UserControl.getInstance().hasModulePrivilege(userID, 9L)) {
            throw new NoPrivilegeException();
        }

        Connection conn = null;
        try {
            conn = DBRecordXManager.getDB().createConnection();
            PrintWriter writer = WebUtils.createPrintWriter(response);
            Dialect dialect = DialectFactory.generateDialect(conn);
            DialectType type = DialectType.parseTypeByDialect(dialect);
            ReportUsageDetailTableData rptUsage = new ReportUsageDetailTableData(type);
            // Request parameters are pushed as a name space so the table data can resolve them
            // when its data model is created.
            ParameterMapNameSpace space = ParameterMapNameSpace.create(WebUtils.parameters4SessionIDInfor(request));
            Calculator calculator = Calculator.createCalculator();
            calculator.pushNameSpace(space);
            DataModel usageDetailDm = rptUsage.createDataModel(calculator);
            JSONObject jo = new JSONObject();
            ja = new JSONArray();
            getInfos(usageDetailDm);
            jo.put("infos", ja);
            writer.print(jo.toString());
            writer.flush();
            writer.close();
        } finally {
            DBUtils.closeConnection(conn);
        }
    }

    /**
     * Columns are read by position: 0 name, 1 time, 2 state passed through unconverted, 3 active
     * days.
     */
    private void getInfos(DataModel usageDetailDm) throws Exception {
        for (int i = 0, rc = usageDetailDm.getRowCount(); i < rc; i++) {
            JSONObject jo = new JSONObject();
            jo.put("tname", String.valueOf(usageDetailDm.getValueAt(i, 0)));
            // Keeps the first 19 characters, the yyyy-MM-dd HH:mm:ss part, so a timestamp printed
            // with a trailing .0 loses it; the text must be at least 19 characters long or
            // substring throws.
            jo.put("logtime", String.valueOf(usageDetailDm.getValueAt(i, 1)).substring(0, 19));
            jo.put("state", usageDetailDm.getValueAt(i, 2));
            // The value must read as a plain integer; null or decimal text makes parseInt throw
            // and aborts the response.
            jo.put("activedays", Integer.parseInt(String.valueOf(usageDetailDm.getValueAt(i, 3))));
            ja.put(jo);
        }
    }

}
