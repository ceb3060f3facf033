/*
 * Creates the log database on the first getDB call and caches it. Because getDB is synchronized,
 * simultaneous first calls run the table statements once, and later calls return the cached
 * connection.
 */
package com.fr.record;

import com.fr.data.impl.Connection;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.sql.Statement;

/**
 * The log record database: an embedded HSQLDB database in the folder logdb of the work folder,
 * created on first use with the log tables that the platform reads, each dated by logtime.
 */
public class DBRecordXManager {

    /**
     * Every statement uses IF NOT EXISTS, so running them against an existing database leaves its
     * tables and rows untouched.
     */
    private static final String[] TABLES = {
            "CREATE TABLE IF NOT EXISTS FR_ERRRECORD (TNAME VARCHAR(1024), LOGTIME TIMESTAMP, MSG LONGVARCHAR, TRACE LONGVARCHAR)",
            "CREATE TABLE IF NOT EXISTS FR_FUNCTIONRECORD (FUNC LONGVARCHAR, LOGTIME TIMESTAMP)",
            "CREATE TABLE IF NOT EXISTS FR_SMSRECORD (RECEIVER VARCHAR(255), MOBILE VARCHAR(64), CONTENT LONGVARCHAR, LOGTIME TIMESTAMP, "
                    + "\"RESULT\" BOOLEAN, DETAIL LONGVARCHAR)",
            "CREATE TABLE IF NOT EXISTS FR_PHISTRECORD (TEMPLATEID VARCHAR(255), USERNAME VARCHAR(255), PGROUP LONGVARCHAR, LOGTIME TIMESTAMP)",
            "CREATE TABLE IF NOT EXISTS FR_EXECRECORD (TNAME VARCHAR(1024), LOGTIME TIMESTAMP, TYPE VARCHAR(64), SESSIONID VARCHAR(255), "
                    + "PARA LONGVARCHAR, SQLTEXT LONGVARCHAR, SQLTIME BIGINT, CONSUME BIGINT, MEMORY BIGINT, TEMPLATEID VARCHAR(255))"
    };

    /**
     * Stays null until a getDB call succeeds; only read or written while holding the class lock.
     */
    private static JDBCDatabaseConnection db;

    private DBRecordXManager() {
    }

    public static synchronized Connection getDB() {
        if (db == null) {
            // For a work folder /w this gives /w/logdb/db, which HSQLDB uses as the prefix of its
            // database files.
            String path = new File(WorkContext.getCurrent().getPath(), "logdb" + File.separator + "db").getAbsolutePath();
            // hsqldb.write_delay=false makes HSQLDB write each commit to its log file at once
            // instead of after a delay.
            JDBCDatabaseConnection database = new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver",
                    "jdbc:hsqldb:file:" + path + ";hsqldb.write_delay=false", "SA", "");
            try (java.sql.Connection connection = database.createConnection(); Statement statement = connection.createStatement()) {
                for (String table : TABLES) {
                    statement.execute(table);
                }
            } catch (Exception e) {
                // On failure db stays null, so the next call starts over and runs the table
                // statements again.
                throw new IllegalStateException(e.getMessage(), e);
            }
            // Assigned only after every table statement ran, so no caller gets a database whose
            // tables may be missing.
            db = database;
        }
        return db;
    }
}
