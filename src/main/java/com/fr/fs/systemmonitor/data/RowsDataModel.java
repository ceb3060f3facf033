/*
 * Serves rows held in memory as a table data model. Each row is an Object array whose positions
 * line up with the column names. Cells are read by row and column index, with bounds checks.
 * Iteration hands out the row arrays themselves, which getIteratorDataByColumn then indexes.
 */
package com.fr.fs.systemmonitor.data;

import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.measure.metric.DBMetric;

import java.util.Iterator;
import java.util.List;

/**
 * Rows of values held in memory, under named columns.
 */
public class RowsDataModel implements DataModel {

    private final String[] columnNames;
    private final List<Object[]> rows;

    public RowsDataModel(String[] columnNames, List<Object[]> rows) {
        this.columnNames = columnNames;
        this.rows = rows;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Matches names ignoring case and returns the first hit, so "TNAME" finds "tname"; -1 where no
     * name matches.
     */
    public int getColumnIndex(String name) {
        for (int i = 0; i < columnNames.length; i++) {
            if (columnNames[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    public String getColumnName(int column) throws TableDataException {
        if (column < 0 || column >= columnNames.length) {
            throw new TableDataException("no column " + column);
        }
        return columnNames[column];
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object getValueAt(int row, int column) throws TableDataException {
        // The row is checked through hasRow and the column against the names; either out of range
        // throws before the list is touched.
        if (!hasRow(row) || column < 0 || column >= columnNames.length) {
            throw new TableDataException("no cell " + row + ", " + column);
        }
        return rows.get(row)[column];
    }

    public boolean hasRow(int row) {
        return row >= 0 && row < rows.size();
    }

    /**
     * Nothing to free: the rows stay in the list given to the constructor.
     */
    public void release() {
    }

    public Iterator getDataIterator() {
        return rows.iterator();
    }

    /**
     * data is one element of getDataIterator, a row array, and the column is not range-checked
     * here.
     */
    public Object getIteratorDataByColumn(Object data, int column) {
        return ((Object[]) data)[column];
    }

    /**
     * No database stands behind these rows, so the empty meter is returned.
     */
    public DBMetric getMetric() {
        return DBMetric.EMPTY_METER;
    }
}
