package com.fr.base.top.exception;

/**
 * A remote API (such as the SMS service) refused a call; the message says why.
 */
public class ApiException extends RuntimeException {

    public ApiException(String message) {
        super(message);
    }
}
