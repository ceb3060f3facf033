package com.fr.report.write;

/**
 * Thrown by a submitter whose condition does not hold for the report being submitted.
 */
public class MismatchException extends Exception {

    public MismatchException(String message) {
        super(message);
    }
}
