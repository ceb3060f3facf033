/*
 * Texts the content, or the task name when content is blank, to the user's mobile through the SMS
 * manager, and turns a non-success reply into an exception. The run's files are not used.
 */
package com.fr.schedule.output;

import com.fr.base.sms.SMSManager;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.base.entity.User;
import com.fr.json.JSONObject;
import com.fr.schedule.task.ScheduleTask;
import com.fr.stable.StringUtils;

import java.io.File;
import java.sql.Types;

/**
 * Sends the content (by default the task's name) as a text message to the user's mobile, through
 * the platform's SMS manager.
 */
public class ScheduleSMSAction extends OutputFileAction {
    public static final ObjectTableMapper OBJECT_MAPPER = mapper(ScheduleSMSAction.class, "FR_SCHEDULE_SMS",
            new CommonFieldColumnMapper("content", Types.VARCHAR, new ColumnSize(1024), true));

    private String content;

    public void execute(ScheduleTask task, User user, File[] files) throws Exception {
        // A user without a mobile number is skipped quietly rather than treated as a failure.
        if (StringUtils.isBlank(user.getMobile())) {
            return;
        }
        JSONObject answer = SMSManager.getInstance().send(user.getMobile(), StringUtils.isBlank(content) ? task.getTaskName() : content);
        // Any status other than success, a missing status included, throws with the reply's msg
        // text.
        if (!"success".equals(answer.optString("status"))) {
            throw new IllegalStateException(answer.optString("msg"));
        }
    }
}
