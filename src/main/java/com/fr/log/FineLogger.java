/*
 * Wraps a java.util.logging Logger, mapping error to SEVERE, info to INFO and debug to FINE. info
 * fills each "{}" placeholder from its arguments in order, and does so only after checking that
 * INFO is enabled, so no formatting is done when it is off.
 */
package com.fr.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The platform's logger, written over java.util.logging.
 */
public class FineLogger {

    private final Logger logger;

    FineLogger(Logger logger) {
        this.logger = logger;
    }

    public void error(String msg) {
        logger.log(Level.SEVERE, msg);
    }

    public void error(String msg, Throwable e) {
        logger.log(Level.SEVERE, msg, e);
    }

    /**
     * Each "{}" in the message takes the next argument.
     */
    public void info(String msg, Object... args) {
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, format(msg, args));
        }
    }

    public void debug(String msg) {
        logger.log(Level.FINE, msg);
    }

    private static String format(String msg, Object... args) {
        // With no arguments the message is returned as it is, braces included.
        if (msg == null || args.length == 0) {
            return msg;
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = msg.indexOf("{}", from);
            // Arguments beyond the placeholders are dropped, and placeholders beyond the arguments
            // stay as "{}": "a {} b {}" with the argument 1 gives "a 1 b {}".
            if (at < 0) {
                break;
            }
            sb.append(msg, from, at).append(arg);
            // Skips past the two characters of "{}" so the next search starts after this
            // placeholder.
            from = at + 2;
        }
        return sb.append(msg.substring(from)).toString();
    }
}
