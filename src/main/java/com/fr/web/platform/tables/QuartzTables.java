package com.fr.web.platform.tables;

import com.fr.log.FineLoggerFactory;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * The tables of the scheduler's Quartz JDBC job store (prefix QRTZ_) in the platform database,
 * an HSQLDB database: made once from the CREATE statements of the script that Quartz ships for
 * HSQLDB.
 */
public class QuartzTables {

    private static final String SCRIPT = "org/quartz/impl/jdbcjobstore/tables_hsqldb.sql";

    /**
     * Does nothing without a connection or when the tables exist; a failure is logged.
     */
    public void generatorModuleTables(Connection connection) {
        if (connection == null) {
            return;
        }
        try (ResultSet rs = connection.getMetaData().getTables(null, null, "QRTZ_JOB_DETAILS", null)) {
            if (rs.next()) {
                return;
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return;
        }
        try (InputStream in = QuartzTables.class.getClassLoader().getResourceAsStream(SCRIPT);
             Statement statement = connection.createStatement()) {
            String script = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
            for (String sql : script.split(";")) {
                if (sql.trim().startsWith("CREATE")) {
                    statement.execute(sql);
                }
            }
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }
}
