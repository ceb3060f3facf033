package com.fr.data.core.db.dml;

/**
 * A table named in a SQL statement.
 */
public class Table {

    private final String name;

    public Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
