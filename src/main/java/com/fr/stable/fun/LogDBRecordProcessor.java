package com.fr.stable.fun;

/**
 * Keeps the log records somewhere else than the platform's log database.
 */
public interface LogDBRecordProcessor {

    /**
     * True while the records go to the processor's store instead of the log database.
     */
    boolean isEnabled();
}
