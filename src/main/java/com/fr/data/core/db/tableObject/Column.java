package com.fr.data.core.db.tableObject;

/**
 * A table column: its name, its java.sql.Types type and its size.
 */
public class Column {

    private final String name;
    private final int type;
    private final ColumnSize columnSize;

    public Column(String name, int type, ColumnSize columnSize) {
        this.name = name;
        this.type = type;
        this.columnSize = columnSize;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public ColumnSize getColumnSize() {
        return columnSize;
    }
}
