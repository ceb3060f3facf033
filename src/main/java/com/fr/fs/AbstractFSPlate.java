package com.fr.fs;

import com.fr.data.dao.DatabaseAccessObjectProperties;
import com.fr.data.dao.DatabaseManagerFactory;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.Connection;
import com.fr.data.load.LazyExecutionException;
import com.fr.web.core.db.PlatformXDB;

/**
 * A plate whose data are its tables in the platform database, with no work before it runs and
 * no web files.
 */
public abstract class AbstractFSPlate implements FSPlate {

    /**
     * Creates the tables of the plate's mappers that the platform database lacks.
     */
    @Override
    public void initData() {
        final ObjectTableMapper[] mappers = mappers4Register();
        if (mappers == null || mappers.length == 0) {
            return;
        }
        DatabaseManagerFactory.createJDBCDAOManager(new DatabaseAccessObjectProperties() {
            @Override
            public ObjectTableMapper[] getAllObjTableMappers() {
                return mappers;
            }

            @Override
            public Connection createDatabaseConnection() {
                return PlatformXDB.getDB();
            }
        }).checkTables();
    }

    @Override
    public void waitForRun() throws LazyExecutionException {
    }

    @Override
    public void refreshManager() {
    }

    @Override
    public String[] getPlateJavaScriptFiles4WebClient() {
        return new String[0];
    }

    @Override
    public String[] getPlateStyleFiles4WebClient() {
        return new String[0];
    }
}
