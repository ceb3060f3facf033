// Thin hand-on to Quartz (org.quartz-scheduler:quartz): the repackaged Quartz's Scheduler is Quartz's own,
// whose failures come out as this package's SchedulerException.
package com.fr.third.org.quartz;

public interface Scheduler extends org.quartz.Scheduler {

    void shutdown() throws SchedulerException;
}
