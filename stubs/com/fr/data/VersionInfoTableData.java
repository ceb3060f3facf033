// Stand-in for the report/form engine (renderer): the version rows (name, value) of this server.
package com.fr.data;

import com.fr.general.GeneralUtils;
import com.fr.general.data.DataModel;
import com.fr.general.data.TableDataException;
import com.fr.measure.metric.DBMetric;
import com.fr.script.Calculator;
import com.fr.stable.ProductConstants;

import java.util.Iterator;

public class VersionInfoTableData extends AbstractParameterTableData {

    public DataModel createDataModel(Calculator calculator) {
        final Object[][] rows = {{"version", ProductConstants.DESIGNER_VERSION}, {"build", GeneralUtils.readBuildNO()}};
        return new DataModel() {
            public int getColumnCount() {
                return 2;
            }

            public int getColumnIndex(String name) {
                return "name".equalsIgnoreCase(name) ? 0 : "value".equalsIgnoreCase(name) ? 1 : -1;
            }

            public String getColumnName(int column) throws TableDataException {
                if (column < 0 || column > 1) {
                    throw new TableDataException("no column " + column);
                }
                return column == 0 ? "name" : "value";
            }

            public int getRowCount() {
                return rows.length;
            }

            public Object getValueAt(int row, int column) {
                return rows[row][column];
            }

            public boolean hasRow(int row) {
                return row >= 0 && row < rows.length;
            }

            public void release() {
            }

            public Iterator getDataIterator() {
                return DataModel.EMPTY_DATAMODEL.getDataIterator();
            }

            public Object getIteratorDataByColumn(Object data, int column) {
                return DataModel.EMPTY_DATAMODEL.getIteratorDataByColumn(data, column);
            }

            public DBMetric getMetric() {
                return DBMetric.EMPTY_METER;
            }
        };
    }
}
