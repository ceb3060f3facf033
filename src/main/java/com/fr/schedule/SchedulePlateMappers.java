/*
 * Holds one constant per persisted scheduler class, each only forwarding the mapper that class
 * itself declares, so adding a stored kind means adding a constant here with that class's mapper.
 */
package com.fr.schedule;

import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.web.platform.entry.FileEntry;
import com.fr.schedule.output.ClassOutputFileAction;
import com.fr.schedule.output.EmailNotification;
import com.fr.schedule.output.FTPTransmission;
import com.fr.schedule.output.FileActionList;
import com.fr.schedule.output.PrintRWorkbookAction;
import com.fr.schedule.output.PushOutputFileAction;
import com.fr.schedule.output.ScheduledOutput;
import com.fr.schedule.task.ScheduleTask;

/**
 * The scheduler's mappers for an adapted platform database. The platform database, HSQLDB, needs
 * no other columns, so they are the plain mappers.
 */
public enum SchedulePlateMappers {
    SCHEDULETASK(ScheduleTask.OBJECT_MAPPER),
    SCHEDULEDOUTPUT(ScheduledOutput.OBJECT_MAPPER),
    FILEACTIONLIST(FileActionList.OBJECT_MAPPER),
    EMAILNOTIFICATION(EmailNotification.OBJECT_MAPPER),
    FTPTRANSMISSION(FTPTransmission.OBJECT_MAPPER),
    PRINTRWORKBOOKACTION(PrintRWorkbookAction.OBJECT_MAPPER),
    PUSHOUTPUTFILEACTION(PushOutputFileAction.OBJECT_MAPPER),
    CLASSOUTPUTFILEACTION(ClassOutputFileAction.OBJECT_MAPPER),
    SCHEDULELINKOUTPUT(ScheduleLinkOutput.OBJECT_MAPPER),
    /**
     * ReportletEntry and FileEntry supply a TABLE_MAPPER rather than an OBJECT_MAPPER, but both
     * must be ObjectTableMapper values to pass the constructor, so they sit under the same field.
     */
    REPORTLETENTRY(ReportletEntry.TABLE_MAPPER),
    FILEENTRY(FileEntry.TABLE_MAPPER);

    /**
     * Set once by the constructor while the enum initializes; naming each class's static mapper
     * first initializes that class, so the mapper is already built when it is read.
     */
    public final ObjectTableMapper OBJECT_MAPPER;

    SchedulePlateMappers(ObjectTableMapper mapper) {
        this.OBJECT_MAPPER = mapper;
    }
}
