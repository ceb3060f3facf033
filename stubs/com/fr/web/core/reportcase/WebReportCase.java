// Stand-in for the report/form engine (renderer): the cells of a report as the HTML writer reads them.
package com.fr.web.core.reportcase;

public interface WebReportCase {

    /**
     * The value of the cell at that column and row; null where there is none.
     */
    Object getCellValue(int column, int row);
}
