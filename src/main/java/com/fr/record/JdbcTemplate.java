package com.fr.record;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Select;
import com.fr.data.dao.ResultSetExtractor;
import com.fr.data.impl.Connection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Runs statements on a database, each on a connection of its own that is closed afterwards.
 */
public class JdbcTemplate {

    private final Connection database;

    public JdbcTemplate(Connection database) {
        this.database = database;
    }

    /**
     * Returns the number of deleted rows.
     */
    public int execute(Delete delete) throws Exception {
        java.sql.Connection connection = database.createConnection();
        try {
            return delete.execute(connection);
        } finally {
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Returns what the extractor makes of the rows.
     */
    public Object executeQuery(Select select, ResultSetExtractor extractor) throws Exception {
        java.sql.Connection connection = database.createConnection();
        PreparedStatement statement = null;
        ResultSet rs = null;
        try {
            statement = select.createPreparedStatement(connection);
            rs = statement.executeQuery();
            return extractor.extractData(rs);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }
}
