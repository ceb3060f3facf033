package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * Maps the id field, a long, to the primary key column. The session gives an object whose id is
 * not above 0 the next free id when it saves it.
 */
public class PrimaryKeyFCMapper extends FieldColumnMapper {

    public PrimaryKeyFCMapper(String fieldName, int type, ColumnSize columnSize) {
        super(fieldName, type, columnSize, false);
    }

    @Override
    public boolean isPrimaryKey() {
        return true;
    }
}
