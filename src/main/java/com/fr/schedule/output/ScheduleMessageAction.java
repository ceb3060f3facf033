/*
 * Stores one platform message per user and run through a message access object bound to its own
 * sent-messages table. The sender is the task name, the text is the content (or the task name when
 * content is blank), and the url is the stored result's file name.
 */
package com.fr.schedule.output;

import com.fr.base.platform.msg.GeneralMessageDataAccessObject;
import com.fr.base.platform.msg.Message;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DatabaseAccessObjectProperties;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.Connection;
import com.fr.fs.base.entity.User;
import com.fr.schedule.task.ScheduleTask;
import com.fr.stable.StringUtils;
import com.fr.web.core.db.PlatformXDB;

import java.io.File;
import java.sql.Types;

/**
 * Sends the user a platform message of the run: the content, by default the task's name, from
 * the task, with the stored result's file name as its url.
 */
public class ScheduleMessageAction extends OutputFileAction {
    public static final ObjectTableMapper OBJECT_MAPPER = mapper(ScheduleMessageAction.class, "FR_SCHEDULE_MESSAGE",
            new CommonFieldColumnMapper("content", Types.VARCHAR, new ColumnSize(1024), true));

    /**
     * Shared by all instances. Its mapper list holds just the message mapper, and its connection
     * comes from PlatformXDB, so saved messages land in the platform database.
     */
    private static final GeneralMessageDataAccessObject MESSAGES = new GeneralMessageDataAccessObject() {
        public Class<? extends Message> getDBClass() {
            return ScheduleMessage.class;
        }

        public Table getTable() {
            // Returns a new Table object on each call, naming the same table every time.
            return new Table("FR_SCHEDULE_MESSAGE_SENT");
        }

        public DatabaseAccessObjectProperties createDataAccessObjectProperties() {
            return new DatabaseAccessObjectProperties() {
                public ObjectTableMapper[] getAllObjTableMappers() {
                    return new ObjectTableMapper[]{getObjectTableMapper()};
                }

                public Connection createDatabaseConnection() {
                    return PlatformXDB.getDB();
                }
            };
        }
    };

    private String content;

    public void execute(ScheduleTask task, User user, File[] files) throws Exception {
        // files[0] is the stored result, which ScheduleTask.run always puts first; getName keeps
        // only the bare file name, so the url carries no folder.
        MESSAGES.save(new ScheduleMessage(user.getId(), task.getTaskName(),
                StringUtils.isBlank(content) ? task.getTaskName() : content, files[0].getName()));
    }

    /**
     * A platform message of a schedule run.
     */
    public static class ScheduleMessage extends Message {

        private static final long serialVersionUID = 1L;

        public ScheduleMessage() {
        }

        ScheduleMessage(long userId, String sender, String message, String url) {
            super(userId, sender, message, url);
        }

        /**
         * Every message of this class reports the constant type schedule.
         */
        public String getType() {
            return "schedule";
        }
    }
}
