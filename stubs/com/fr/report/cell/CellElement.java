// Stand-in for the report/form engine (renderer): one cell of a stand-in template, its column, row and value.
package com.fr.report.cell;

public class CellElement {

    private final int column;
    private final int row;
    private final Object value;

    public CellElement(int column, int row, Object value) {
        this.column = column;
        this.row = row;
        this.value = value;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public Object getValue() {
        return value;
    }
}
