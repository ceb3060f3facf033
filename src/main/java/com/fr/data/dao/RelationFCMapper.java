package com.fr.data.dao;

import com.fr.data.core.db.tableObject.ColumnSize;

/**
 * Maps a field that holds the id of an object of another mapped class, such as the relation
 * that a plate gives for custom and company roles.
 */
public abstract class RelationFCMapper extends FieldColumnMapper {

    protected RelationFCMapper(String fieldName, int type, ColumnSize columnSize, boolean nullable) {
        super(fieldName, type, columnSize, nullable);
    }
}
