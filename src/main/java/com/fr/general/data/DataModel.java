package com.fr.general.data;

import com.fr.measure.metric.DBMetric;

import java.util.Collections;
import java.util.Iterator;

/**
 * Rows and columns of values that table data hands out.
 */
public interface DataModel {

    /**
     * A model with no columns and no rows.
     */
    DataModel EMPTY_DATAMODEL = new DataModel() {
        public int getColumnCount() {
            return 0;
        }

        public int getColumnIndex(String name) {
            return -1;
        }

        public String getColumnName(int column) throws TableDataException {
            throw new TableDataException("no column " + column);
        }

        public int getRowCount() {
            return 0;
        }

        public Object getValueAt(int row, int column) throws TableDataException {
            throw new TableDataException("no row " + row);
        }

        public boolean hasRow(int row) {
            return false;
        }

        public void release() {
        }

        public Iterator getDataIterator() {
            return Collections.emptyIterator();
        }

        public Object getIteratorDataByColumn(Object data, int column) {
            return null;
        }

        public DBMetric getMetric() {
            return DBMetric.EMPTY_METER;
        }
    };

    int getColumnCount() throws TableDataException;

    /**
     * The index of the column of that name.
     */
    int getColumnIndex(String name) throws TableDataException;

    String getColumnName(int column) throws TableDataException;

    int getRowCount() throws TableDataException;

    Object getValueAt(int row, int column) throws TableDataException;

    boolean hasRow(int row) throws TableDataException;

    /**
     * Frees what the model holds, such as a connection.
     */
    void release() throws Exception;

    /**
     * The rows one by one, for models that are read as a stream.
     */
    Iterator getDataIterator();

    /**
     * The value in the given column of a row that {@link #getDataIterator()} handed out.
     */
    Object getIteratorDataByColumn(Object data, int column);

    /**
     * What reading the data cost.
     */
    DBMetric getMetric();
}
