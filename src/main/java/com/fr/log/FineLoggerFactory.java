/*
 * Creates one logger over java.util.logging's "com.fr" logger when the class loads, then returns
 * that same logger to every caller.
 */
package com.fr.log;

/**
 * Hands out the platform's logger.
 */
public class FineLoggerFactory {

    private static final FineLogger LOGGER = new FineLogger(java.util.logging.Logger.getLogger("com.fr"));

    private FineLoggerFactory() {
    }

    public static FineLogger getLogger() {
        return LOGGER;
    }
}
