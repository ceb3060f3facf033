// Stand-in for the report/form engine (renderer): a report whose data is submitted to a database.
package com.fr.write;

public interface DMLReport {

    /**
     * The calculator attribute under which the report being submitted is kept.
     */
    String KEY = "__DMLReport__";
}
