package com.fr.schedule.output;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.base.entity.User;
import com.fr.schedule.task.ScheduleTask;
import com.fr.stable.StringUtils;
import com.fr.stub.push.PushStandIn;

import java.io.File;
import java.sql.Types;

/**
 * Pushes a message of the run to the user's mobile app (the push stand-in here): the content, by
 * default the task's name, and the stored result's file name.
 */
public class PushOutputFileAction extends OutputFileAction {
    public static final ObjectTableMapper OBJECT_MAPPER = mapper(PushOutputFileAction.class, "FR_SCHEDULE_PUSH",
            new CommonFieldColumnMapper("content", Types.VARCHAR, new ColumnSize(1024), true));

    private String content;

    public void execute(ScheduleTask task, User user, File[] files) throws Exception {
        PushStandIn.push(user.getUsername(), (StringUtils.isBlank(content) ? task.getTaskName() : content) + ": " + files[0].getName());
    }
}
