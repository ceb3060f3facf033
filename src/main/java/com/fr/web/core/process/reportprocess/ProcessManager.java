package com.fr.web.core.process.reportprocess;

import com.fr.base.FRContext;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.web.core.process.ProcessUtils;
import com.fr.web.core.process.reportprocess.dao.ProcessLogDAO;
import com.fr.web.core.process.reportprocess.dao.ProcessTaskImplDAO;
import com.fr.web.core.process.reportprocess.dao.ReportProcessDAO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;

/**
 * Entry point of the report process workflow for the actions: task steps, process lists, the
 * process log and the scheduled issues of the tasks.
 */
public class ProcessManager {

    /**
     * The next scheduled issue of each task, by task id.
     */
    private static final Map<Long, ScheduledFuture> ISSUES = new ConcurrentHashMap<Long, ScheduledFuture>();

    private ProcessManager() {
    }

    /**
     * The task step with that id, or null.
     */
    public static ProcessTaskImpl getTask(long id) throws Exception {
        return ProcessTaskImplDAO.getInstance().findByID(id);
    }

    /**
     * Writes what the user did to the step to the process log.
     */
    public static void log(long userId, ProcessTaskImpl task, String message) {
        try {
            ReportProcess process = ReportProcessDAO.getInstance().findByID(task.task().getProcessId());
            ProcessLogDAO.getInstance().save(new ProcessLog(ProcessUtils.getUserName(userId),
                    process == null ? null : process.getName(), task.getName(), message));
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Writes a failure of the user's action on the step to the server log and the process log.
     */
    public static void error(long userId, ProcessTaskImpl task, String message) {
        FRContext.getLogger().error("task step " + task.getId() + ": " + message);
        log(userId, task, message);
    }

    /**
     * The processes the query asks for, sorted by its sortBy key of the process JSON. A plain query
     * gives every process when getAll is set, else the user's own; filter keeps the names that hold
     * it. An AdvancedTaskQuery keeps the processes of its creator (none: -1 for any) made between
     * its start and end times.
     */
    public static JSONArray getAllReportProcess(BaseTaskQuery query, String filter) throws Exception {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        List<ReportProcess> processes = ReportProcessDAO.getInstance().findAll();
        for (ReportProcess process : processes) {
            if (accept(query, process, filter)) {
                rows.add(process.createJSONObject());
            }
        }
        final String sortBy = query.getSortBy();
        final int sign = query.isAsc() ? 1 : -1;
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject o1, JSONObject o2) {
                return sign * compareValues(o1.opt(sortBy), o2.opt(sortBy));
            }
        });
        JSONArray result = new JSONArray();
        for (JSONObject row : rows) {
            result.put(row);
        }
        return result;
    }

    private static boolean accept(BaseTaskQuery query, ReportProcess process, String filter) {
        if (filter != null && filter.length() > 0 && (process.getName() == null || !process.getName().contains(filter))) {
            return false;
        }
        if (!(query instanceof AdvancedTaskQuery)) {
            return query.isGetAll() || process.getCreatorId() == query.getCreatorId();
        }
        AdvancedTaskQuery advanced = (AdvancedTaskQuery) query;
        Date time = process.getCreateTime();
        if (advanced.getCreatorId() >= 0 && process.getCreatorId() != advanced.getCreatorId()) {
            return false;
        }
        if (advanced.getStartTime() != null && (time == null || time.before(advanced.getStartTime()))) {
            return false;
        }
        return advanced.getEndTime() == null || (time != null && !time.after(advanced.getEndTime()));
    }

    private static int compareValues(Object v1, Object v2) {
        if (v1 == null || v2 == null) {
            return v1 == null ? (v2 == null ? 0 : -1) : 1;
        }
        if (v1 instanceof Number && v2 instanceof Number) {
            return Double.compare(((Number) v1).doubleValue(), ((Number) v2).doubleValue());
        }
        return v1.toString().compareTo(v2.toString());
    }

    /**
     * The end of the issues of a task that names none: a year after now.
     */
    public static Date getDefaultEndTime() {
        return new Date(System.currentTimeMillis() + ProcessConstant.YEAR_MIL);
    }

    /**
     * Keeps the next scheduled issue of the task, so that clearing the task cancels it.
     */
    public static void registerIssue(long taskId, ScheduledFuture future) {
        ISSUES.put(taskId, future);
    }

    static void cancelIssue(long taskId) {
        ScheduledFuture future = ISSUES.remove(taskId);
        if (future != null) {
            future.cancel(false);
        }
    }
}
