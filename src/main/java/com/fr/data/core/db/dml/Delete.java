package com.fr.data.core.db.dml;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * DELETE of the rows of a table that match a WHERE; every row when the WHERE is empty.
 */
public class Delete {

    private final Table table;
    private final Where where;
    private final Dialect dialect;

    public Delete(Table table, Where where, Dialect dialect) {
        this.table = table;
        this.where = where;
        this.dialect = dialect;
    }

    public PreparedStatement createPreparedStatement(Connection connection) throws SQLException {
        PreparedStatement statement = connection.prepareStatement("DELETE FROM " + dialect.quote(table.getName()) + where.toSQL(dialect));
        where.applyParameters(statement, 1);
        return statement;
    }

    /**
     * Returns the number of deleted rows.
     */
    public int execute(Connection connection) throws SQLException {
        PreparedStatement statement = createPreparedStatement(connection);
        try {
            return statement.executeUpdate();
        } finally {
            DBUtils.closeStatement(statement);
        }
    }
}
