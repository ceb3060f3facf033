/*
 * Writes scheduler exceptions to the platform log: message as text, stack trace attached.
 */
package com.fr.schedule.util;

import com.fr.log.FineLoggerFactory;

/**
 * Logging of the scheduler.
 */
public class ScheduleLogUtils {

    private ScheduleLogUtils() {
    }

    public static void error(Exception e) {
        FineLoggerFactory.getLogger().error(e.getMessage(), e);
    }
}
