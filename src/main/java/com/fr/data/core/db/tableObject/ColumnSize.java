package com.fr.data.core.db.tableObject;

/**
 * The size of a column: the length of a character or binary column, ignored for other types.
 */
public class ColumnSize {

    private final int size;

    public ColumnSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
