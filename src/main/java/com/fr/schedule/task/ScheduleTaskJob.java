package com.fr.schedule.task;

import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.ScheduleUtils;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * What the scheduler runs when a task's timer fires: the task of the job's data, at the time the
 * timer was due.
 */
public class ScheduleTaskJob implements Job {

    static final String TASK_ID = "taskId";

    public void execute(JobExecutionContext context) throws JobExecutionException {
        try {
            ScheduleTask task = ScheduleUtils.createSession().load(ScheduleTask.class, context.getMergedJobDataMap().getLong(TASK_ID));
            if (task != null) {
                task.run(context.getScheduledFireTime().getTime());
            }
        } catch (Exception e) {
            ScheduleLogUtils.error(e);
            throw new JobExecutionException(e);
        }
    }
}
