/*
 * Builds, but does not run, an ALTER TABLE ... ADD COLUMN statement from a table, a column and a
 * dialect; the caller executes and closes the returned statement.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.tableObject.Column;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * ALTER TABLE that adds one nullable column to a table.
 */
public class AddColumn {

    private final Table table;
    private final Column column;
    private final Dialect dialect;

    public AddColumn(Table table, Column column, Dialect dialect) {
        this.table = table;
        this.column = column;
        this.dialect = dialect;
    }

    public PreparedStatement createPreparedStatement(Connection connection) throws SQLException {
        // For a VARCHAR column "name" of size 50 on HSQLDB the text ends in ADD COLUMN "NAME"
        // VARCHAR(50).
        return connection.prepareStatement("ALTER TABLE " + dialect.quote(table.getName()) + " ADD COLUMN "
                + dialect.quote(column.getName()) + " " + dialect.columnType(column.getType(), column.getColumnSize()));
    }
}
