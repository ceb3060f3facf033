package com.fr.web.core.process.reportprocess.operator;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.report.utils.ReportDelimiter;
import com.fr.stable.ArrayUtils;
import com.fr.web.core.process.ProcessUtils;

import java.util.Arrays;

/**
 * The default operator: users, roles or a data source column, written as the type followed by
 * its entries, all joined by ':' (e.g. "1:3:7", "2:sales_3_1" or "3:dataSource:table:column").
 * A user entry is a user's id; a role entry is a role string of ReportDelimiter.
 */
public class ProcessOperatorImpl extends ProcessOperator {

    private int type = -1;
    private String[] ids = new String[0];
    private JSONObject operateJSON;

    public ProcessOperatorImpl() {
    }

    /**
     * Reads the form toString() writes; any other text gives an operator without entries.
     */
    public ProcessOperatorImpl(String operatorXML) {
        if (operatorXML == null) {
            return;
        }
        String[] parts = operatorXML.split(OPERATORS_SEPARATOR);
        int parsedType = (int) ProcessUtils.getIdFromStr(parts[TYPE_INDEX]);
        boolean valid = parsedType == TYPE_DATASOURCE
                ? parts.length >= MIN_SOURCE_LENGTH && parts.length <= MAX_SOURCE_LENGTH
                : (parsedType == TYPE_USER || parsedType == TYPE_ROLE) && parts.length >= MIN_LENGTH;
        if (valid) {
            type = parsedType;
            ids = Arrays.copyOfRange(parts, 1, parts.length);
        }
    }

    /**
     * One user or role, with the text to show for it.
     */
    public ProcessOperatorImpl(String name, String desp) {
        this(name, ProcessOperatorManager.getOperatorType(name));
        operateJSON = new JSONObject();
        operateJSON.put("value", name);
        operateJSON.put("text", desp);
    }

    /**
     * @param ID the entries joined by ':'
     */
    public ProcessOperatorImpl(String ID, int operatorType) {
        type = operatorType;
        ids = ID == null ? new String[0] : ID.split(OPERATORS_SEPARATOR);
    }

    @Override
    public String toString() {
        if (ids.length == 0) {
            return "";
        }
        return type + OPERATORS_SEPARATOR + String.join(OPERATORS_SEPARATOR, ids);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ProcessOperatorImpl && toString().equals(obj.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public boolean isUser() {
        return type == TYPE_USER;
    }

    @Override
    public boolean isRole() {
        return type == TYPE_ROLE;
    }

    @Override
    public boolean isUseDataSource() {
        return type == TYPE_DATASOURCE;
    }

    @Override
    public void setOperateJSON(JSONObject jo) {
        operateJSON = jo;
    }

    @Override
    public JSONObject getOperateJSON() {
        return operateJSON;
    }

    @Override
    public String[] getIds() {
        return ids.clone();
    }

    /**
     * The number of users and roles; a data source counts as one.
     */
    @Override
    public int getOperatorCount() {
        return isUseDataSource() ? 1 : ids.length;
    }

    @Override
    public boolean contains(long userId) {
        long[] users = getAllUserId();
        for (int i = 0; i < users.length; i++) {
            if (users[i] == userId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean contains(String userWithDS) {
        return ArrayUtils.contains(ids, userWithDS);
    }

    @Override
    public boolean isUnderTakeBy(long userId) {
        return userId >= 0 && contains(userId);
    }

    /**
     * Whether one of the roles is a role entry of this operator; a data source operator, whose
     * users are not known before its data is read, counts only when useDataSource is set.
     */
    @Override
    public boolean checkRolesUnderTake(long[] roles, boolean useDataSource) {
        if (isUseDataSource()) {
            return useDataSource;
        }
        for (int i = 0; i < ids.length; i++) {
            if (ReportDelimiter.containsRoleDelimiter(ids[i])) {
                long roleId = ProcessUtils.getIdFromStr(ReportDelimiter.getRoleId(ids[i]));
                for (int j = 0; j < roles.length; j++) {
                    if (roles[j] == roleId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public String toNameString() {
        if (isUseDataSource()) {
            return String.join(".", ids);
        }
        String[] names = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            names[i] = ProcessOperatorManager.getOperatorName(ids[i]);
        }
        return String.join(",", names);
    }

    /**
     * Adds the entries as {"value":..,"text":..} to processors (a new array when null) and returns
     * it. filter's "text", when given, keeps the entries whose text holds it. A data source
     * operator is added as one entry, only with useDataSource and when it reads connectionName
     * (any connection when that is null).
     */
    @Override
    public JSONArray toJSONArray(JSONObject filter, boolean useDataSource, JSONArray processors, String connectionName) {
        JSONArray result = processors == null ? new JSONArray() : processors;
        String text = filter == null ? "" : filter.optString("text");
        if (isUseDataSource()) {
            if (useDataSource && (connectionName == null || connectionName.equals(ids[0]))) {
                JSONObject jo = new JSONObject();
                jo.put("value", toString());
                jo.put("text", toNameString());
                result.put(jo);
            }
            return result;
        }
        for (int i = 0; i < ids.length; i++) {
            JSONObject jo = ProcessOperatorManager.getOperatorJSON(ids[i]);
            if (jo.optString("text").contains(text)) {
                result.put(jo);
            }
        }
        return result;
    }

    /**
     * The users of the user and role entries, in order; a data source gives none here.
     */
    @Override
    public long[] getAllUserId() {
        long[] result = new long[0];
        if (!isUseDataSource()) {
            for (int i = 0; i < ids.length; i++) {
                result = ArrayUtils.addAll(result, ProcessOperatorManager.getAllUserId(ids[i]));
            }
        }
        return result;
    }
}
