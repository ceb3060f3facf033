/*
 * Answers the get_functions_process command with two JSON lists of function names, those recorded
 * as used and those not. After the module privilege check, actionCMD opens a record-database
 * connection, builds FunctionProcessDBTableData for that connection's dialect, evaluates it with
 * the request parameters, and hands the result to getInfos, which fills the two arrays held in
 * instance fields. The arrays are then written as the usingFuncs and unusedFuncs members of one
 * JSON object, and the connection is closed in a finally block.
 */
package com.fr.fs.systemmonitor.service;

import com.fr.base.ParameterMapNameSpace;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.fs.control.UserControl;
import com.fr.fs.systemmonitor.data.FunctionProcessDBTableData;
import com.fr.fs.systemmonitor.data.FunctionRecordLocaleKeyTableData;
import com.fr.fs.systemmonitor.data.FunctionRecordTableData;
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
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSManagerModuleGetFuncProcessAction extends ActionNoSessionCMD {

    /**
     * Output arrays filled by getInfos; actionCMD replaces both with empty arrays before each call
     * to getInfos, so results never carry over from an earlier request.
     */
    private JSONArray jaUsing;
    private JSONArray jaUnused;

    public String getCMD() {
        return "get_functions_process";
    }

    @Override
    public void actionCMD(HttpServletRequest request,
                          HttpServletResponse response) throws Exception {

        long userID = ServiceUtils.getCurrentUserID(request);
        // Users without the module privilege get NoPrivilegeException before any connection is
        // opened.
        if (!UserControl.getInstance().hasModulePrivilege(userID, 9L)) {
            throw new NoPrivilegeException();
        }

        Connection conn = null;
        try {
            conn = DBRecordXManager.getDB().createConnection();
            // The dialect is read from the live connection so the table data can build SQL for the
            // record database in use.
            Dialect dialect = DialectFactory.generateDialect(conn);
            PrintWriter writer = WebUtils.createPrintWriter(response);
            DialectType type = DialectType.parseTypeByDialect(dialect);
            FunctionProcessDBTableData tabledata = new FunctionProcessDBTableData(type);
            // Request parameters become a name space on the calculator, so the table data can
            // resolve them while creating its data model.
            ParameterMapNameSpace space = ParameterMapNameSpace.create(WebUtils.parameters4SessionIDInfor(request));
            Calculator calculator = Calculator.createCalculator();
            calculator.pushNameSpace(space);
            DataModel usageFuncDm = tabledata.createDataModel(calculator);
            JSONObject jo = new JSONObject();
            jaUsing = new JSONArray();
            jaUnused = new JSONArray();
            getInfos(usageFuncDm);
            jo.put("usingFuncs", jaUsing);
            jo.put("unusedFuncs", jaUnused);
            writer.print(jo.toString());
            writer.flush();
            writer.close();
        } finally {
            // Runs even when the query or the JSON output throws.
            DBUtils.closeConnection(conn);
        }
    }

    /**
     * Gathers every key of each row's JSON object into usedFunctions, then walks the full function
     * list and files each entry by whether its column-0 key is among them, showing column 1 as
     * funcName. A key repeated across rows is harmless because only contains is used. Example:
     * usage rows {"a":3} and {"b":1} against functions a, b, c put a and b in jaUsing and c in
     * jaUnused; with no usage rows every function lands in jaUnused.
     */
    private void getInfos(DataModel usageFuncDm) throws Exception {
        List<String> usedFunctions = new ArrayList<String>();

        FunctionRecordTableData functions = new FunctionRecordLocaleKeyTableData();
        for (int i = 0, rc = usageFuncDm.getRowCount(); i < rc; i++) {
            // 每行第一列是以功能为键的JSON
            JSONObject jb = new JSONObject(String.valueOf(usageFuncDm.getValueAt(i, 0)));
            Iterator it = jb.keys();
            while (it.hasNext()) {
                usedFunctions.add(String.valueOf(it.next()));
            }
        }
        for (int i = 0, rc = functions.getRowCount(); i < rc; i++) {
            String key = String.valueOf(functions.getValueAt(i, 0));
            JSONObject jo = new JSONObject();
            jo.put("funcName", String.valueOf(functions.getValueAt(i, 1)));
            if (usedFunctions.contains(key)) {
                // 使用
                jaUsing.put(jo);
            } else {
                // 未使用
                jaUnused.put(jo);
            }
        }
    }
}
