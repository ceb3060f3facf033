package com.fr.fs.schedule;

import com.fr.schedule.util.ScheduleLogUtils;
import org.quartz.Scheduler;

/**
 * Holds the scheduler that fires the schedule tasks.
 */
public class ScheduleContext {

    private static Scheduler scheduler;

    private ScheduleContext() {
    }

    public static Scheduler getScheduler() {
        return scheduler;
    }

    /**
     * Keeps the scheduler and starts it, so that the stored tasks fire from now on.
     */
    public static void setScheduler(Scheduler scheduler) {
        ScheduleContext.scheduler = scheduler;
        if (scheduler != null) {
            try {
                scheduler.start();
            } catch (Exception e) {
                ScheduleLogUtils.error(e);
            }
        }
    }
}
