package com.fr.fs.control.dao.tabledata;

/**
 * Keeps platform users and roles in a table data (data set) instead of the platform database.
 */
public class TableDataDAOControl {

    /**
     * Pairs a platform column with the column of the table data that feeds it; each plate lists
     * the pairs of its own data.
     */
    public static class ColumnColumn {
    }
}
