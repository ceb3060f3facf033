// Thin hand-on to Quartz (org.quartz-scheduler:quartz): the repackaged Quartz's SchedulerException is Quartz's own.
package com.fr.third.org.quartz;

public class SchedulerException extends org.quartz.SchedulerException {

    public SchedulerException(String message, Throwable cause) {
        super(message, cause);
    }
}
