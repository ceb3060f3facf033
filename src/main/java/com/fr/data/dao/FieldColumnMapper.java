package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * Maps one field of a class to the table column of the same name, of a java.sql.Types type and
 * a size.
 */
public abstract class FieldColumnMapper {

    private final String fieldName;
    private final int type;
    private final ColumnSize columnSize;
    private final boolean nullable;

    protected FieldColumnMapper(String fieldName, int type, ColumnSize columnSize, boolean nullable) {
        this.fieldName = fieldName;
        this.type = type;
        this.columnSize = columnSize;
        this.nullable = nullable;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getColumnName() {
        return fieldName;
    }

    public int getType() {
        return type;
    }

    public ColumnSize getColumnSize() {
        return columnSize;
    }

    public boolean isNullable() {
        return nullable;
    }

    public boolean isPrimaryKey() {
        return false;
    }
}
