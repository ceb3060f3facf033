/*
 * Supplies the DAO layer with the one table mapping of report processes and the connection to the
 * platform database; it keeps no state of its own.
 */
package com.fr.web.core.process.reportprocess.dao;

import com.fr.data.dao.DatabaseAccessObjectProperties;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.Connection;
import com.fr.web.core.db.PlatformXDB;
import com.fr.web.core.process.reportprocess.ReportProcess;

/**
 * The report process table, in the platform database.
 */
public class ReportProcessJDBCProperties implements DatabaseAccessObjectProperties {

    @Override
    public ObjectTableMapper[] getAllObjTableMappers() {
        // A new one-element array on each call, so a caller that changes it cannot change later
        // results.
        return new ObjectTableMapper[]{ReportProcess.TABLE_MAPPER};
    }

    @Override
    public Connection createDatabaseConnection() {
        return PlatformXDB.getDB();
    }
}
