package com.fr.data.core.db.dialect;

import com.fr.data.core.db.tableObject.ColumnSize;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * What the SQL of one kind of database needs: quoted names, column types, and the Quartz
 * delegate that the scheduler's job store uses on it.
 */
public abstract class Dialect {

    /**
     * The Quartz setting that names the delegate, under the same prefix as the scheduler's other
     * settings.
     */
    public String quartzDelegateKey() {
        return "org.quartz.jobStore.driverDelegateClass";
    }

    public abstract String quartzDelegateClass();

    /**
     * A table or column name as a quoted upper-case identifier, so that it means the same as the
     * plain name and may also be a reserved word.
     */
    public String quote(String name) {
        return '"' + name.toUpperCase() + '"';
    }

    /**
     * The column type for a java.sql.Types type; character and binary types take the size.
     */
    public String columnType(int type, ColumnSize size) {
        String name = JDBCType.valueOf(type).getName();
        switch (type) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.BINARY:
            case Types.VARBINARY:
                return name + "(" + size.getSize() + ")";
            default:
                return name;
        }
    }
}
