package com.fr.schedule.web;

import com.fr.json.JSONObject;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.stable.fun.Service;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Creates schedule tasks (cmd=save, the task's JSON form in "task", see ScheduleTask.create) and
 * deletes them (cmd=delete, "id"); for users who may manage the scheduler.
 */
public class ScheduleService implements Service {

    public String actionOP() {
        return "fs_schedule";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String cmd) throws Exception {
        ScheduleUtils.checkPrivilege(req);
        if ("save".equals(cmd)) {
            WebUtils.printAsJSON(res, ScheduleTask.create(new JSONObject(WebUtils.getHTTPRequestParameter(req, "task"))).toJSON());
        } else if ("delete".equals(cmd)) {
            ScheduleTask task = ScheduleUtils.findTask(req, res);
            if (task != null) {
                task.delete();
                WebUtils.printAsJSON(res, JSONObject.create().put("status", "success"));
            }
        } else {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown cmd: " + cmd);
        }
    }
}
