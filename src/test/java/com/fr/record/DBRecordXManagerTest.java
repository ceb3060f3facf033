/*
 * Works on the log record database directly, with no HTTP server. workFolder points fr.work at a
 * fresh temporary folder before the test touches DBRecordXManager. record() inserts SMS record
 * rows, receivers() builds a Select with a Where and runs it through JdbcTemplate, and the test
 * deletes old rows with a Delete, shuts the database down and queries again, showing the rows left
 * are still read.
 */
package com.fr.record;

import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dialect.HSQLDialect;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The log record database, queried and cleared the way the SMS records and the log backup do.
 */
class DBRecordXManagerTest {

    /**
     * DAY is a long, so 40 * DAY = 3,456,000,000 ms stays correct where int arithmetic would pass
     * 2,147,483,647.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @BeforeAll
    static void workFolder() throws Exception {
        System.setProperty("fr.work", Files.createTempDirectory("fr-logdb").toString());
    }

    /**
     * Only receiver and logtime are set; the other columns take their defaults.
     */
    private static void record(Connection connection, String receiver, long time) throws Exception {
        PreparedStatement insert = connection.prepareStatement("INSERT INTO fr_smsrecord (receiver, logtime) VALUES (?, ?)");
        insert.setString(1, receiver);
        insert.setTimestamp(2, new Timestamp(time));
        insert.execute();
    }

    /**
     * The two conditions compare logtime with the epoch and receiver with the given pattern; the
     * "%anna%" case below returns hanna and anna but not bob.
     */
    private static List<String> receivers(String like) throws Exception {
        Where where = new Where();
        where.addColumn("logtime", Types.TIMESTAMP, 3, new Date(0));
        where.addColumn("receiver", Types.VARCHAR, 10, like);
        // The connection is only needed to pick the SQL dialect and is closed before the query
        // runs.
        Connection connection = DBRecordXManager.getDB().createConnection();
        Select select = new Select(new Table("fr_smsrecord"), where, DialectFactory.generateDialect(connection));
        connection.close();
        select.addColumnName("receiver");
        // With false the newest row comes first: hanna, made now, before anna, made 40 days ago.
        select.addOrderBy("logtime", false);
        // The callback walks the result set and collects the receiver of each row in the order
        // returned.
        return (List<String>) new JdbcTemplate(DBRecordXManager.getDB()).executeQuery(select, rs -> {
            List<String> list = new ArrayList<String>();
            while (rs.next()) {
                list.add(rs.getString("receiver"));
            }
            return list;
        });
    }

    @Test
    void recordsAreFilteredClearedAndKeptOverAShutdown() throws Exception {
        // All times are taken relative to this one reading, so they keep a fixed order.
        long now = System.currentTimeMillis();
        Connection connection = DBRecordXManager.getDB().createConnection();
        record(connection, "anna", now - 40 * DAY);
        record(connection, "hanna", now);
        record(connection, "bob", now - DAY);
        connection.close();
        // The pattern matches "anna" inside "hanna" too, and bob is left out.
        assertEquals(List.of("hanna", "anna"), receivers("%anna%"));

        Where old = new Where();
        old.addColumn("logtime", Types.TIMESTAMP, 4, new Date(now - 30 * DAY));
        // Only anna's row, 40 days old, is older than the 30-day limit, so the delete reports 1
        // row.
        assertEquals(1, new JdbcTemplate(DBRecordXManager.getDB()).execute(new Delete(new Table("fr_smsrecord"), old, new HSQLDialect())));

        connection = DBRecordXManager.getDB().createConnection();
        // The HSQL shutdown statement closes the database; the query after it opens a new
        // connection and still finds the two remaining rows.
        connection.createStatement().execute("shutdown");
        assertEquals(List.of("hanna", "bob"), receivers("%"));
    }
}
