package com.fr.data.dao;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The DAO operator over a JDBC database: its sessions open a connection of the properties'
 * database for each call. The mapped classes are read from the properties at each use, so
 * mappers added to them later are served too.
 */
public class JDBCDataAccessObjectOperator implements DataAccessObjectOperator {

    private final DatabaseAccessObjectProperties properties;

    public JDBCDataAccessObjectOperator(DatabaseAccessObjectProperties properties) {
        this.properties = properties;
    }

    @Override
    public DataAccessObjectSession startSession() {
        return new DataAccessObjectSession(this);
    }

    @Override
    public void checkTables() {
        Connection connection = createConnection();
        try {
            Dialect dialect = DialectFactory.generateDialect(connection);
            for (ObjectTableMapper mapper : properties.getAllObjTableMappers()) {
                if (!tableExists(connection, mapper.getTable().getName())) {
                    mapper.createTable(connection, dialect);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            DBUtils.closeConnection(connection);
        }
    }

    private static boolean tableExists(Connection connection, String name) throws SQLException {
        ResultSet rs = connection.getMetaData().getTables(null, null, name.toUpperCase(), null);
        try {
            while (rs.next()) {
                if (name.equalsIgnoreCase(rs.getString("TABLE_NAME"))) {
                    return true;
                }
            }
            return false;
        } finally {
            rs.close();
        }
    }

    /**
     * The mapper of the class or of its nearest mapped superclass.
     */
    ObjectTableMapper getMapper(Class clazz) {
        ObjectTableMapper[] mappers = properties.getAllObjTableMappers();
        for (Class c = clazz; c != null; c = c.getSuperclass()) {
            for (ObjectTableMapper mapper : mappers) {
                if (mapper.getObjectClass() == c) {
                    return mapper;
                }
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " is not mapped");
    }

    Connection createConnection() {
        try {
            return properties.createDatabaseConnection().createConnection();
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
