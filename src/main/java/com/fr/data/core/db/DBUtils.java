package com.fr.data.core.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

/**
 * JDBC helpers: quiet, null-safe closing, and binding a value as a statement parameter.
 */
public class DBUtils {

    private DBUtils() {
    }

    public static void closeConnection(Connection connection) {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException ignored) {
        }
    }

    public static void closeStatement(Statement statement) {
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (SQLException ignored) {
        }
    }

    public static void closeResultSet(ResultSet resultSet) {
        try {
            if (resultSet != null) {
                resultSet.close();
            }
        } catch (SQLException ignored) {
        }
    }

    /**
     * Binds value to parameter index of a column of the java.sql.Types type; a java.util.Date
     * becomes the JDBC date, time or timestamp that the type asks for.
     */
    public static void setParameter(PreparedStatement statement, int index, Object value, int type) throws SQLException {
        if (value == null) {
            statement.setNull(index, type);
        } else if (value instanceof Date && !(value instanceof Timestamp || value instanceof java.sql.Date || value instanceof java.sql.Time)) {
            long time = ((Date) value).getTime();
            statement.setObject(index, type == Types.DATE ? new java.sql.Date(time) : type == Types.TIME ? new java.sql.Time(time) : new Timestamp(time));
        } else {
            statement.setObject(index, value);
        }
    }
}
