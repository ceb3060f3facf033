package com.fr.fs.systemmonitor.data;

import com.fr.general.data.TableDataException;

/**
 * The recorded functions with their locale key in column 1 in place of the text, for a client
 * that localizes it.
 */
public class FunctionRecordLocaleKeyTableData extends FunctionRecordTableData {

    @Override
    public Object getValueAt(int row, int column) throws TableDataException {
        return super.getValueAt(row, column == 1 ? 0 : column);
    }
}
