/*
 * Opens a new JDBC connection on each createConnection call, using the driver class, URL, user and
 * password fixed at construction; the caller closes each connection.
 */
package com.fr.data.impl;

import java.sql.DriverManager;

/**
 * A database reached through a JDBC driver, a URL and a user.
 */
public class JDBCDatabaseConnection implements Connection {

    private final String driver;
    private final String url;
    private final String user;
    private final String password;

    public JDBCDatabaseConnection(String driver, String url, String user, String password) {
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
    }

    @Override
    public java.sql.Connection createConnection() throws Exception {
        // Loading the driver class lets it register itself with DriverManager; a name that cannot
        // be found throws ClassNotFoundException before any connection is tried.
        Class.forName(driver);
        return DriverManager.getConnection(url, user, password);
    }

    public String getDriver() {
        return driver;
    }

    public String getURL() {
        return url;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
