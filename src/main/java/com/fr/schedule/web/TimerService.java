package com.fr.schedule.web;

import com.fr.schedule.task.ScheduleTask;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.stable.fun.Service;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Sets the timer of the task "id" (cmd=set: "startTime" and "repeatInterval", in ms) and answers
 * the task; for users who may manage the scheduler.
 */
public class TimerService implements Service {

    public String actionOP() {
        return "fs_timer";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op, String cmd) throws Exception {
        ScheduleUtils.checkPrivilege(req);
        if (!"set".equals(cmd)) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown cmd: " + cmd);
            return;
        }
        ScheduleTask task = ScheduleUtils.findTask(req, res);
        if (task != null) {
            String interval = WebUtils.getHTTPRequestParameter(req, "repeatInterval");
            task.setTimer(Long.parseLong(WebUtils.getHTTPRequestParameter(req, "startTime")), interval == null ? 0 : Long.parseLong(interval));
            WebUtils.printAsJSON(res, task.toJSON());
        }
    }
}
