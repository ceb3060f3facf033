package com.fr.web.core.db;

import com.fr.data.impl.Connection;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.util.Properties;

/**
 * The platform database: an embedded HSQLDB database in the folder finedb of the work folder,
 * created on first use, unless the settings platformdb name another connection. Its tables are created by the DAO operators that use it.
 */
public class PlatformXDB {

    /**
     * The work folder settings of a connection set in place of the embedded database.
     */
    public static final String SETTINGS = "platformdb";

    private static JDBCDatabaseConnection db;

    private PlatformXDB() {
    }

    public static synchronized Connection getDB() {
        if (db == null) {
            Properties props = WorkContext.getCurrent().readSettings(SETTINGS);
            if (props.getProperty("url", "").length() > 0) {
                db = new JDBCDatabaseConnection(props.getProperty("driver"), props.getProperty("url"),
                        props.getProperty("user"), props.getProperty("password"));
            } else {
                String path = new File(WorkContext.getCurrent().getPath(), "finedb" + File.separator + "db").getAbsolutePath();
                db = new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:file:" + path + ";hsqldb.write_delay=false", "SA", "");
            }
        }
        return db;
    }
}
