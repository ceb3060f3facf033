package com.fr.general.data;

/**
 * Table data that cannot be read.
 */
public class TableDataException extends Exception {

    private static final long serialVersionUID = 1L;

    public TableDataException(String message) {
        super(message);
    }
}
