/*
 * Answers op fs_schedule_list with every stored schedule task as one JSON array. The privilege
 * check runs before the cmd check, so an unprivileged caller gets the privilege failure even for
 * an unknown cmd. Only list is accepted; any other cmd gets 400.
 */
package com.fr.schedule.web;

import com.fr.json.JSONArray;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.stable.fun.Service;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Lists the schedule tasks (cmd=list) with their next fire times; for users who may manage the
 * scheduler.
 */
public class ScheduleListService implements Service {

    public String actionOP() {
        return "fs_schedule_list";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String cmd) throws Exception {
        ScheduleUtils.checkPrivilege(req);
        if (!"list".equals(cmd)) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown cmd: " + cmd);
            return;
        }
        JSONArray tasks = JSONArray.create();
        // The whole table is read in one call, and each task's own toJSON supplies its entry.
        for (ScheduleTask task : ScheduleUtils.createSession().list(ScheduleTask.class)) {
            tasks.put(task.toJSON());
        }
        WebUtils.printAsJSON(res, tasks);
    }
}
