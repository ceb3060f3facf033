package com.fr.web.core.db;

import com.fr.data.impl.Connection;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.workspace.WorkContext;

import java.io.File;

/**
 * The platform database: an embedded HSQLDB database in the folder finedb of the work folder,
 * created on first use. Its tables are created by the DAO operators that use it.
 */
public class PlatformXDB {

    private static JDBCDatabaseConnection db;

    private PlatformXDB() {
    }

    public static synchronized Connection getDB() {
        if (db == null) {
            String path = new File(WorkContext.getCurrent().getPath(), "finedb" + File.separator + "db").getAbsolutePath();
            db = new JDBCDatabaseConnection("org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:file:" + path + ";hsqldb.write_delay=false", "SA", "");
        }
        return db;
    }
}
