/*
 * Uploads each file of the run to the configured host, port and path with the stored login, one
 * call per file. It ignores the task and the user, so every user's files go to the same place.
 */
package com.fr.schedule.output;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.base.entity.User;
import com.fr.schedule.task.ScheduleTask;
import com.fr.stub.ftp.FTPStandIn;

import java.io.File;
import java.sql.Types;

/**
 * Sends the run's files to a folder of an FTP server (the FTP stand-in here).
 */
public class FTPTransmission extends OutputFileAction {
    public static final ObjectTableMapper OBJECT_MAPPER = mapper(FTPTransmission.class, "FR_SCHEDULE_FTP",
            new CommonFieldColumnMapper("host", Types.VARCHAR, new ColumnSize(255), false),
            new CommonFieldColumnMapper("port", Types.INTEGER, new ColumnSize(4), false),
            new CommonFieldColumnMapper("username", Types.VARCHAR, new ColumnSize(255), true),
            new CommonFieldColumnMapper("password", Types.VARCHAR, new ColumnSize(255), true),
            new CommonFieldColumnMapper("path", Types.VARCHAR, new ColumnSize(1024), true));

    private String host;
    /**
     * Defaults to 21, the standard FTP control port, when no other port is set.
     */
    private int port = 21;
    private String username;
    private String password;
    private String path;

    public void execute(ScheduleTask task, User user, File[] files) throws Exception {
        // Files go one by one in array order, the stored result first; an exception from one
        // upload stops the rest and passes to the caller.
        for (File file : files) {
            FTPStandIn.upload(host, port, username, password, path, file);
        }
    }
}
