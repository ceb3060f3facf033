// Stand-in for the report/form engine (renderer): a source of table data, such as a template.
package com.fr.data;

public interface TableDataSource {

    /**
     * The calculator attribute under which the source being calculated is kept.
     */
    String KEY = "__TableDataSource__";
}
