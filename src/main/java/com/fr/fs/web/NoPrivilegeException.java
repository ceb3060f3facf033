package com.fr.fs.web;

/**
 * Thrown where the signed-in user lacks the privilege an action needs.
 */
public class NoPrivilegeException extends Exception {

    public NoPrivilegeException() {
        super("No privilege");
    }
}
