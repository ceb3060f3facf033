package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.base.entity.User;
import com.fr.schedule.task.ScheduleTask;

import java.io.File;
import java.sql.Types;

/**
 * What a scheduled output does with a run's files for one of the task's users. Each kind is kept
 * in its own table, keyed by id; FileActionList ties it to its output. A plug-in's kind needs a
 * public no-argument constructor.
 */
public abstract class OutputFileAction {

    protected long id = -1;

    /**
     * The mapper of a kind: its id and its fields.
     */
    protected static ObjectTableMapper mapper(Class<? extends OutputFileAction> actionClass, String table, FieldColumnMapper... fields) {
        FieldColumnMapper[] all = new FieldColumnMapper[fields.length + 1];
        all[0] = new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8));
        System.arraycopy(fields, 0, all, 1, fields.length);
        return new ObjectTableMapper(actionClass, new Table(table), all, null);
    }

    /**
     * Prepares the kind when the schedule plate starts; the built-in kinds need nothing.
     */
    public void init() {
    }

    /**
     * @param files the user's files of the run, the stored result first
     */
    public abstract void execute(ScheduleTask task, User user, File[] files) throws Exception;
}
