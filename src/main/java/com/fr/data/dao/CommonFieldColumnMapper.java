package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * Maps a plain field to a column that is NOT NULL unless nullable.
 */
public class CommonFieldColumnMapper extends FieldColumnMapper {

    public CommonFieldColumnMapper(String fieldName, int type, ColumnSize columnSize, boolean nullable) {
        super(fieldName, type, columnSize, nullable);
    }
}
