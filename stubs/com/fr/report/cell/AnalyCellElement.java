// Stand-in for the report/form engine (renderer): a cell of a report previewed for analysis.
package com.fr.report.cell;

public class AnalyCellElement extends CellElement {

    public AnalyCellElement(int column, int row, Object value) {
        super(column, row, value);
    }
}
