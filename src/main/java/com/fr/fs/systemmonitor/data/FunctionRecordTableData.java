package com.fr.fs.systemmonitor.data;

import com.fr.general.DeclareRecordType;
import com.fr.general.Inter;

import java.util.ArrayList;
import java.util.List;

/**
 * The functions whose use the log record database records, one for each kind of recorded work:
 * column 0 is the function's key, column 1 its text, the locale text of the key.
 */
public class FunctionRecordTableData extends RowsDataModel {

    public FunctionRecordTableData() {
        super(new String[]{"function", "name"}, functions());
    }

    private static List<Object[]> functions() {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (DeclareRecordType type : DeclareRecordType.values()) {
            rows.add(new Object[]{type.name(), Inter.getLocText(type.name())});
        }
        return rows;
    }
}
