/*
 * Answers the registration page with two parts. "appinfo" is a key/value object built from the
 * first two columns of each VersionInfoTableData row. "functionlist" holds the locale keys of
 * every function point marked as supported. FunctionListTableData exposes the function points from
 * VT4FR as an in-memory four-column table that acts as its own data model. Separate helpers read
 * plugin ids from the current license and resolve them to installed plugin names.
 */
package com.fr.fs.web.service;

import com.fr.data.AbstractParameterTableData;
import com.fr.data.VersionInfoTableData;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.json.JSON;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONFactory;
import com.fr.json.JSONObject;
import com.fr.license.function.VT4FR;
import com.fr.log.FineLoggerFactory;
import com.fr.measure.metric.DBMetric;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.manage.PluginManager;
import com.fr.regist.FRCoreContext;
import com.fr.regist.FunctionPoint;
import com.fr.regist.LicenseItem;
import com.fr.script.Calculator;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 关于注册信息的ACTION
 */
public class ServerConfigGetRegisterInfoAction extends ActionNoSessionCMD {
    @Override
    public String getCMD() {
        return "sc_get_registerinfo";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userId, 8)) {
            throw new NoPrivilegeException();
        }

        JSONObject registMatchObject = getRegistMatchJo();
        JSONArray regFunctionArray = getFuncListJo();

        JSONObject jo = JSONObject.create();
        jo.put("appinfo", registMatchObject);
        jo.put("functionlist", regFunctionArray);

        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(jo);
        writer.flush();
        writer.close();
    }

    /**
     * Builds a fresh table on each call, so support flags reflect VT4FR at request time. Rows
     * whose SUPPORT column is false are skipped, and each kept row becomes an object whose "name"
     * holds the LOCALE_KEY column, not the NAME column.
     */
    private JSONArray getFuncListJo() throws TableDataException, JSONException {
        JSONArray regFunctionArray = (JSONArray) JSONFactory.createJSON(JSON.ARRAY);
        DataModel result = new FunctionListTableData().createDataModel(Calculator.createCalculator());

        for (int i = 0, len = result.getRowCount(); i < len; i++) {
            // The column returns a boxed boolean copied from isSupport, so the cast unboxes a
            // value that cannot be null.
            if ((boolean) result.getValueAt(i, SUPPORT)) {
                regFunctionArray.put(JSONObject.create().put("name", result.getValueAt(i, LOCALE_KEY)));
            }
        }
        return regFunctionArray;
    }

    /**
     * 返回可支持的插件数组。
     *
     * @return 可支持的插件数组。
     */
    private String[] getBuiltInPluginLic() {
        // Installed plugins are listed first by their context name, followed by the ids with no
        // installed context, each group in license order. For example, ids [a, b] with only b
        // installed yield [name of b, a].
        List<String> plugins = new ArrayList<String>();
        List<String> unInstallList = new ArrayList<String>();

        JSONArray array = getBuiltInPlugin();

        for (int i = 0; i < array.length(); i++) {
            try {
                // An entry that getString rejects with JSONException is skipped and the loop moves
                // on.
                String pluginID = array.getString(i);
                PluginContext pluginContext = PluginManager.getContext(pluginID);
                if (pluginContext == null) {
                    unInstallList.add(pluginID);
                } else {
                    plugins.add(pluginContext.getName());
                }
            } catch (JSONException e) {
            }
        }

        plugins.addAll(unInstallList);
        return plugins.toArray(new String[plugins.size()]);
    }

    private JSONArray getBuiltInPlugin() {
        // Reads the license's Plugin item as JSON array text, defaulting to an empty array's text
        // when the item is absent. Malformed text is logged and yields an empty array instead of
        // an exception.
        try {
            return new JSONArray(
                    FRCoreContext.currentLicense()
                            .getString(LicenseItem.Plugin.getKey(), ((JSONArray) JSONFactory.createJSON(JSON.ARRAY)).toString())
            );
        } catch (JSONException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return (JSONArray) JSONFactory.createJSON(JSON.ARRAY);
        }
    }

    /*
     * 获取版本注册信息
     */
    private JSONObject getRegistMatchJo() throws TableDataException, JSONException {
        // Each version row maps column 0, turned into a string, to column 1; a repeated key keeps
        // the last row's value.
        VersionInfoTableData v = new VersionInfoTableData();
        DataModel vDataModel = v.createDataModel(Calculator.createCalculator());
        JSONObject ri = JSONObject.create();
        for (int i = 0, len = vDataModel.getRowCount(); i < len; i++) {
            ri.put(String.valueOf(vDataModel.getValueAt(i, 0)), vDataModel.getValueAt(i, 1));
        }
        return ri;
    }

    /**
     * Column indexes into FunctionListTableData, matching the order of its names array.
     */
    private static final int NAME = 0;
    private static final int SUPPORT = 1;
    private static final int VALUE = 2;
    private static final int LOCALE_KEY = 3;

    /**
     * 列出所有功能点及其支持情况的表数据.
     */
    public static class FunctionListTableData extends AbstractParameterTableData implements DataModel {
        /**
         * Snapshot of the function points taken at construction; the rows do not change
         * afterwards.
         */
        private FunctionAndSupport[] datas;
        private String[] names = new String[]{"name", "support", "value", "localeKey"};

        public FunctionListTableData() {
            List<FunctionAndSupport> list = new ArrayList<FunctionAndSupport>();
            // VT4FR.getAll is cast through a raw List, so an element of another type would only
            // fail, with ClassCastException, inside this loop.
            for (FunctionPoint f : (List<FunctionPoint>) (List) VT4FR.getAll()) {
                list.add(as(f));
            }
	        this.datas = list.toArray(new FunctionAndSupport[list.size()]);
        }

        private static final class FunctionAndSupport {
            String name;
            boolean support;
            BigInteger value;
            String localeKey;
        }

        private static FunctionAndSupport as(FunctionPoint f) {
            FunctionAndSupport t = new FunctionAndSupport();
            t.name = f.toString();
            t.support = f.isSupport();
            // The value is a mask with only the marker bit set; for example, marker 5 gives 2^5 =
            // 32. BigInteger keeps markers of 63 and above from overflowing as a long would.
            t.value = BigInteger.ONE.shiftLeft(f.getMarker());
            t.localeKey = f.getLocaleKey();
            return t;
        }

        @Override
        public DataModel createDataModel(Calculator calculator) {
            // Returns itself, so the calculator is ignored and the data model shares this
            // instance's snapshot.
            return this;
        }

        @Override
        public int getColumnCount() throws TableDataException {
            return names.length;
        }

        @Override
        public int getColumnIndex(String columnName) throws TableDataException {
            // Integer.MIN_VALUE is returned when no column name matches.
            int ret = java.lang.Integer.MIN_VALUE;
            for (int ix = 0, max = getColumnCount(); ix < max; ix++) {
                if (ComparatorUtils.tableDataColumnNameEquals(columnName, getColumnName(ix))) {
                    ret = ix;
                    break;
                }
            }
            return ret;
        }

        @Override
        public String getColumnName(int column) throws TableDataException {
            return names[column];
        }

        @Override
        public int getRowCount() throws TableDataException {
            return this.datas.length;
        }

        @Override
        public Object getValueAt(int row, int col) throws TableDataException {
            FunctionAndSupport functionAndSupport = datas[row];
            // Any column other than 0 to 2 falls to the default and returns localeKey, so both
            // column 3 and out-of-range columns give it. An out-of-range row throws
            // ArrayIndexOutOfBoundsException from the array access.
            switch (col) {
                case NAME:
                    return functionAndSupport.name;
                case SUPPORT:
                    return functionAndSupport.support;
                case VALUE:
                    return functionAndSupport.value;
                default:
                    return functionAndSupport.localeKey;
            }
        }

        @Override
        public boolean hasRow(int row) throws TableDataException {
            // True only when 0 <= row < number of function points.
            return this.datas.length > row && row >= 0;
        }

        @Override
        public void release() throws Exception {
        }

        @Override
        public Iterator getDataIterator() {
            // Iteration is delegated to the empty model, so iterator-based reads see no rows even
            // though getValueAt returns data.
            return DataModel.EMPTY_DATAMODEL.getDataIterator();
        }

        @Override
        public Object getIteratorDataByColumn(Object data, int column) {
            return DataModel.EMPTY_DATAMODEL.getIteratorDataByColumn(data, column);
        }

        @Override
        public DBMetric getMetric() {
            return DBMetric.EMPTY_METER;
        }
    }
}
