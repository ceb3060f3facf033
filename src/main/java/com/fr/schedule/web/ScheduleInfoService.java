/*
 * Answers requests of op fs_schedule_info. cmd=view is handled first, before any privilege check:
 * the direct-output processor writes the result named by linkName, and a false return becomes 404.
 * Any other cmd needs the scheduler privilege. Info loads the task, its output and the output's
 * actions and prints them as one JSON object; unknown commands get 400.
 */
package com.fr.schedule.web;

import com.fr.ScheduleDirectOutputFileProcessor;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.schedule.output.OutputFileAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.stable.fun.Service;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * cmd=info: the task "id" with its output and actions, for users who may manage the scheduler.
 * cmd=view: the signed-in user's result of the task named "linkName" (the run of "currentRes" or
 * "fireTime", else the latest).
 */
public class ScheduleInfoService implements Service {

    public String actionOP() {
        return "fs_schedule_info";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String cmd) throws Exception {
        if ("view".equals(cmd)) {
            if (!new ScheduleDirectOutputFileProcessor().flush(WebUtils.getHTTPRequestParameter(req, "linkName"), req, res)) {
                res.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
            return;
        }
        ScheduleUtils.checkPrivilege(req);
        if (!"info".equals(cmd)) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown cmd: " + cmd);
            return;
        }
        // When the id matches no task, findTask has already sent 404, so nothing more is written
        // here.
        ScheduleTask task = ScheduleUtils.findTask(req, res);
        if (task != null) {
            ScheduledOutput output = ScheduleUtils.createSession().load(ScheduledOutput.class, task.getOutputId());
            JSONArray actions = JSONArray.create();
            for (OutputFileAction action : output.getActions()) {
                // Each action's entry carries its concrete class name under "class", beside its
                // mapped fields.
                actions.put(ScheduleUtils.toJSON(action).put("class", action.getClass().getName()));
            }
            WebUtils.printAsJSON(res, task.toJSON().put("output", ScheduleUtils.toJSON(output)).put("actions", actions));
        }
    }
}
