// Stand-in for the report/form engine (renderer): a calculated report's size in cells.
package com.fr.page;

public interface ResultReportProvider {

    int getColumnCount();

    int getRowCount();
}
