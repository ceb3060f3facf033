package com.fr.stable;

/**
 * A formula could not be evaluated.
 */
public class UtilEvalError extends Exception {

    public UtilEvalError(String message) {
        super(message);
    }
}
