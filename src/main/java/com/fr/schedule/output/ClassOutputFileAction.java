package com.fr.schedule.output;

import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.base.entity.User;
import com.fr.general.GeneralUtils;
import com.fr.schedule.task.ScheduleTask;

import java.io.File;
import java.sql.Types;

/**
 * Hands the run's files to a class of the user's own: an OutputFileAction with a public
 * no-argument constructor, made anew for each run.
 */
public class ClassOutputFileAction extends OutputFileAction {
    public static final ObjectTableMapper OBJECT_MAPPER = mapper(ClassOutputFileAction.class, "FR_SCHEDULE_CLASS",
            new CommonFieldColumnMapper("className", Types.VARCHAR, new ColumnSize(255), false));

    private String className;

    public void execute(ScheduleTask task, User user, File[] files) throws Exception {
        ((OutputFileAction) GeneralUtils.classForName(className).getDeclaredConstructor().newInstance()).execute(task, user, files);
    }
}
