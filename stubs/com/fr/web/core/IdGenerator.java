// Stand-in for the report/form engine (renderer): numbers the nodes of a tree sent to the page, from 1.
package com.fr.web.core;

public class IdGenerator {

    private int id;

    public int generateId() {
        return ++id;
    }
}
