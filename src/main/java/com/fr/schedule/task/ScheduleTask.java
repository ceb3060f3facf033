package com.fr.schedule.task;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.ScheduleUserAndCPRFile;
import com.fr.general.GeneralUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.OutputFileAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.util.ScheduleLogUtils;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import org.quartz.JobBuilder;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * A schedule task: the template (a path under reportlets) it calculates with its parameters (a
 * JSON object) for its users (user names, comma separated), the output made of the result and its
 * timer: the first fire time and the repeat interval, both in ms (0 fires once).
 */
public class ScheduleTask {
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ScheduleTask.class, new Table("FR_SCHEDULE_TASK"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper("taskName", Types.VARCHAR, new ColumnSize(255), false),
                    new CommonFieldColumnMapper("templatePath", Types.VARCHAR, new ColumnSize(1024), false),
                    new CommonFieldColumnMapper("parameters", Types.LONGVARCHAR, new ColumnSize(0), true),
                    new CommonFieldColumnMapper("userNames", Types.LONGVARCHAR, new ColumnSize(0), true),
                    new CommonFieldColumnMapper("startTime", Types.BIGINT, new ColumnSize(8), false),
                    new CommonFieldColumnMapper("repeatInterval", Types.BIGINT, new ColumnSize(8), false),
                    new CommonFieldColumnMapper("outputId", Types.BIGINT, new ColumnSize(8), false)
            }, new String[][]{{"taskName"}});

    private long id = -1;
    private String taskName;
    private String templatePath;
    private String parameters;
    private String userNames;
    private long startTime;
    private long repeatInterval;
    private long outputId = -1;

    private ScheduleTask() {
    }

    public long getId() {
        return id;
    }

    public String getTaskName() {
        return taskName;
    }

    public long getOutputId() {
        return outputId;
    }

    /**
     * Stores a task from its JSON form, with its "output" and "actions" (each naming its kind by
     * "class": a class of com.fr.schedule.output or a plug-in's whole class name), and schedules
     * it.
     */
    public static ScheduleTask create(JSONObject jo) throws Exception {
        ScheduleTask task = ScheduleUtils.fromJSON(ScheduleTask.class, jo);
        JSONObject outputJSON = jo.optJSONObject("output");
        ScheduledOutput output = ScheduleUtils.fromJSON(ScheduledOutput.class, outputJSON == null ? JSONObject.create() : outputJSON);
        List<OutputFileAction> actions = new ArrayList<OutputFileAction>();
        JSONArray actionsJSON = jo.optJSONArray("actions");
        for (int i = 0; actionsJSON != null && i < actionsJSON.length(); i++) {
            String className = actionsJSON.getJSONObject(i).getString("class");
            Class<?> actionClass = GeneralUtils.classForName(className.indexOf('.') < 0 ? "com.fr.schedule.output." + className : className);
            actions.add(ScheduleUtils.fromJSON(actionClass.asSubclass(OutputFileAction.class), actionsJSON.getJSONObject(i)));
        }
        DataAccessObjectSession session = ScheduleUtils.createSession();
        session.save(task);
        task.outputId = session.save(output);
        for (OutputFileAction action : actions) {
            session.save(new FileActionList(task.outputId, action.getClass().getName(), session.save(action)));
        }
        session.update(task);
        task.schedule();
        return task;
    }

    /**
     * Takes the task off the scheduler and deletes it with its output, actions and results.
     */
    public void delete() throws Exception {
        unschedule();
        DataAccessObjectSession session = ScheduleUtils.createSession();
        for (FileActionList item : session.listByFieldValue(FileActionList.class, "outputId", outputId)) {
            session.deleteByPrimaryKey(GeneralUtils.classForName(item.getActionClass()), item.getActionId());
            session.deleteByPrimaryKey(FileActionList.class, item.getId());
        }
        session.deleteByPrimaryKey(ScheduledOutput.class, outputId);
        session.deleteByPrimaryKey(ScheduleTask.class, id);
        File folder = ScheduleUtils.getTaskFolder(id);
        if (folder.exists()) {
            try (Stream<Path> paths = Files.walk(folder.toPath())) {
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    /**
     * Gives the task a new timer and hands it to the scheduler.
     */
    public void setTimer(long startTime, long repeatInterval) throws Exception {
        this.startTime = startTime;
        this.repeatInterval = repeatInterval;
        ScheduleUtils.createSession().update(this);
        schedule();
    }

    private JobKey jobKey() {
        return new JobKey("task" + id);
    }

    /**
     * Hands the task's timer to the scheduler, in place of any it had.
     */
    public void schedule() throws Exception {
        SimpleScheduleBuilder timer = SimpleScheduleBuilder.simpleSchedule();
        if (repeatInterval > 0) {
            timer.withIntervalInMilliseconds(repeatInterval).repeatForever();
        }
        Trigger trigger = TriggerBuilder.newTrigger().withIdentity("task" + id).startAt(new Date(startTime)).withSchedule(timer).build();
        ScheduleContext.getScheduler().scheduleJob(JobBuilder.newJob(ScheduleTaskJob.class).withIdentity(jobKey())
                .usingJobData(ScheduleTaskJob.TASK_ID, id).build(), Collections.singleton(trigger), true);
    }

    public void unschedule() throws Exception {
        ScheduleContext.getScheduler().deleteJob(jobKey());
    }

    /**
     * The time the timer fires next, or null when it fires no more.
     */
    public Date getNextFireTime() throws Exception {
        Scheduler scheduler = ScheduleContext.getScheduler();
        Trigger trigger = scheduler.getTrigger(new TriggerKey("task" + id));
        return trigger == null ? null : trigger.getNextFireTime();
    }

    /**
     * Calculates the template once and gives each user the output in the user's folder of the run,
     * then does the output's actions for the user; the run's usercpr.xml tells each user's file.
     * A user unknown to the platform is left out; a failed action is logged.
     */
    public void run(long fireTime) throws Exception {
        ScheduledOutput output = outputId > 0 ? ScheduleUtils.createSession().load(ScheduledOutput.class, outputId) : null;
        if (output == null) {
            output = new ScheduledOutput();
        }
        Map parameters = new JSONObject(StringUtils.isBlank(this.parameters) ? "{}" : this.parameters).toMap();
        ScheduledOutput.Result result = output.calculate(templatePath, parameters);
        File runFolder = new File(ScheduleUtils.getTaskFolder(id), String.valueOf(fireTime));
        ScheduleUserAndCPRFile userCPR = new ScheduleUserAndCPRFile();
        OutputFileAction[] actions = output.getActions();
        for (String userName : StringUtils.isBlank(userNames) ? new String[0] : userNames.split(",")) {
            User user = UserControl.getInstance().getUser(UserControl.getInstance().getUser(userName.trim()));
            if (user == null) {
                continue;
            }
            File[] files = result.write(new File(runFolder, user.getUsername()));
            userCPR.putPath(user.getUsername(), files[0].getAbsolutePath());
            for (OutputFileAction action : actions) {
                try {
                    action.execute(this, user, files);
                } catch (Exception e) {
                    ScheduleLogUtils.error(e);
                }
            }
        }
        if (runFolder.isDirectory()) {
            XMLPrintWriter writer = XMLPrintWriter.create(new FileOutputStream(new File(runFolder, "usercpr.xml")));
            writer.startTAG("UserCPR");
            userCPR.writeXML(writer);
            writer.end();
            writer.close();
        }
    }

    public JSONObject toJSON() throws Exception {
        Date next = getNextFireTime();
        return ScheduleUtils.toJSON(this).put("nextFireTime", next == null ? null : next.getTime());
    }
}
