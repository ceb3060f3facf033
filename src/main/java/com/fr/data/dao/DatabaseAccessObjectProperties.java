package com.fr.data.dao;

import com.fr.data.impl.Connection;

/**
 * What a DAO operator works on: the mapped classes and the database that holds their tables.
 */
public interface DatabaseAccessObjectProperties {

    ObjectTableMapper[] getAllObjTableMappers();

    Connection createDatabaseConnection();
}
