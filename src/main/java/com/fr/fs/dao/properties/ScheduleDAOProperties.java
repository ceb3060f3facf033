/*
 * Collects the table mappers that scheduler parts register and hands them, with the platform
 * database connection, to whatever builds a DAO operator from these properties.
 */
package com.fr.fs.dao.properties;

import com.fr.data.dao.DatabaseAccessObjectProperties;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.Connection;
import com.fr.web.core.db.PlatformXDB;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The mapped classes of the scheduler, in the platform database. A mapper added again is kept
 * once.
 */
public class ScheduleDAOProperties implements DatabaseAccessObjectProperties {

    private static final ScheduleDAOProperties INSTANCE = new ScheduleDAOProperties();

    /**
     * Insertion ordered, so the mappers come back in the order first added; a duplicate is judged
     * by the mapper's equals.
     */
    private final Set<ObjectTableMapper> mappers = new LinkedHashSet<ObjectTableMapper>();

    private ScheduleDAOProperties() {
    }

    public static ScheduleDAOProperties getInstance() {
        return INSTANCE;
    }

    public synchronized void addTableMapper(ObjectTableMapper mapper) {
        mappers.add(mapper);
    }

    /**
     * Synchronized with addTableMapper so a snapshot never sees a half-made add; the caller gets a
     * new array each time.
     */
    @Override
    public synchronized ObjectTableMapper[] getAllObjTableMappers() {
        return mappers.toArray(new ObjectTableMapper[0]);
    }

    @Override
    public Connection createDatabaseConnection() {
        return PlatformXDB.getDB();
    }
}
