package com.fr.data.impl;

/**
 * A database that hands out JDBC connections; the caller closes each one.
 */
public interface Connection {

    java.sql.Connection createConnection() throws Exception;
}
