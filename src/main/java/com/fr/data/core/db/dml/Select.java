/*
 * Collects quoted column names and ORDER BY terms in two lists; createPreparedStatement then joins
 * them with the table name and the WHERE text into one statement and binds the WHERE values from
 * parameter 1. The dialect given to the constructor decides the quoting of every name as well as
 * the WHERE text.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * SELECT of the added columns (all columns when none is added) from a table, with an optional
 * WHERE and ORDER BY.
 */
public class Select {

    private final Table table;
    private final Where where;
    private final Dialect dialect;
    private final List<String> columnNames = new ArrayList<String>();
    private final List<String> orderBy = new ArrayList<String>();

    public Select(Table table, Dialect dialect) {
        this(table, new Where(), dialect);
    }

    public Select(Table table, Where where, Dialect dialect) {
        this.table = table;
        this.where = where;
        this.dialect = dialect;
    }

    public void addColumnName(String columnName) {
        columnNames.add(dialect.quote(columnName));
    }

    public void addOrderBy(String columnName, boolean asc) {
        orderBy.add(dialect.quote(columnName) + (asc ? " ASC" : " DESC"));
    }

    public PreparedStatement createPreparedStatement(Connection connection) throws SQLException {
        // For columns a and b, sorted by a descending, with no condition, this gives SELECT "A",
        // "B" FROM "T" ORDER BY "A" DESC.
        String sql = "SELECT " + (columnNames.isEmpty() ? "*" : String.join(", ", columnNames))
                + " FROM " + dialect.quote(table.getName()) + where.toSQL(dialect)
                + (orderBy.isEmpty() ? "" : " ORDER BY " + String.join(", ", orderBy));
        PreparedStatement statement = connection.prepareStatement(sql);
        where.applyParameters(statement, 1);
        return statement;
    }
}
