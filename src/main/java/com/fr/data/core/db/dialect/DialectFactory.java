package com.fr.data.core.db.dialect;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Picks the dialect of the database behind a connection.
 */
public class DialectFactory {

    private static final Dialect HSQL = new HSQLDialect();

    private DialectFactory() {
    }

    /**
     * A null connection gets the dialect of the embedded database, HSQLDB, which is the only one
     * the platform runs on.
     */
    public static Dialect generateDialect(Connection connection) {
        if (connection == null) {
            return HSQL;
        }
        String product;
        try {
            product = connection.getMetaData().getDatabaseProductName();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        if (product.startsWith("HSQL")) {
            return HSQL;
        }
        throw new UnsupportedOperationException("No dialect for " + product);
    }
}
