package com.fr.data.dao;

/**
 * Gives sessions over the mapped classes of one set of properties.
 */
public interface DataAccessObjectOperator {

    DataAccessObjectSession startSession();

    /**
     * Creates the tables of the mapped classes that the database does not hold yet.
     */
    void checkTables();
}
