package com.fr.schedule.output;

import com.fr.base.ConfigManager;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.base.entity.User;
import com.fr.general.http.HttpClient;
import com.fr.json.JSONObject;
import com.fr.schedule.task.ScheduleTask;
import com.fr.stable.StringUtils;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Types;

/**
 * Sends the content (by default the task's name) as a text message to the user's mobile, through
 * the SMS service of the platform's cloud account at fr.sms.url (the SMS stand-in by default).
 */
public class ScheduleSMSAction extends OutputFileAction {
    public static final ObjectTableMapper OBJECT_MAPPER = mapper(ScheduleSMSAction.class, "FR_SCHEDULE_SMS",
            new CommonFieldColumnMapper("content", Types.VARCHAR, new ColumnSize(1024), true));

    private String content;

    public void execute(ScheduleTask task, User user, File[] files) throws Exception {
        if (StringUtils.isBlank(user.getMobile())) {
            return;
        }
        String url = System.getProperty("fr.sms.url", "http://127.0.0.1:8077/sms") + "/send?username="
                + URLEncoder.encode(String.valueOf(ConfigManager.getProviderInstance().getBbsUsername()), StandardCharsets.UTF_8)
                + "&mobile=" + URLEncoder.encode(user.getMobile(), StandardCharsets.UTF_8)
                + "&content=" + URLEncoder.encode(StringUtils.isBlank(content) ? task.getTaskName() : content, StandardCharsets.UTF_8);
        JSONObject answer = new JSONObject(new HttpClient(url).getResponseText());
        if (!"success".equals(answer.optString("status"))) {
            throw new IllegalStateException(answer.optString("msg"));
        }
    }
}
