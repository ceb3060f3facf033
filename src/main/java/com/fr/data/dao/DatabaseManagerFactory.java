/*
 * Wraps the given properties in a new JDBC operator on each call; nothing is cached or shared.
 */
package com.fr.data.dao;

/**
 * Creates DAO operators.
 */
public class DatabaseManagerFactory {

    private DatabaseManagerFactory() {
    }

    public static JDBCDataAccessObjectOperator createJDBCDAOManager(DatabaseAccessObjectProperties properties) {
        return new JDBCDataAccessObjectOperator(properties);
    }
}
