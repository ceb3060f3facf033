/*
 * Persists the link rows that let a scheduled output find its actions. Each row stores the
 * output's id together with the action's class name and the action's id in that class's own table,
 * so the action can be loaded back by class and key.
 */
package com.fr.schedule.output;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * Ties an action (its class and id) to a scheduled output.
 */
public class FileActionList {
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(FileActionList.class, new Table("FR_SCHEDULE_FILE_ACTION"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper("outputId", Types.BIGINT, new ColumnSize(8), false),
                    new CommonFieldColumnMapper("actionClass", Types.VARCHAR, new ColumnSize(255), false),
                    new CommonFieldColumnMapper("actionId", Types.BIGINT, new ColumnSize(8), false)
            }, null);

    private long id = -1;
    private long outputId;
    private String actionClass;
    private long actionId;

    /**
     * The private no-argument constructor is left for building rows by reflection; new links go
     * through the three-argument constructor.
     */
    private FileActionList() {
    }

    public FileActionList(long outputId, String actionClass, long actionId) {
        this.outputId = outputId;
        // Must be a name that GeneralUtils.classForName can resolve later, as the action's
        // getClass().getName() is when ScheduleTask creates the link.
        this.actionClass = actionClass;
        this.actionId = actionId;
    }

    public long getId() {
        return id;
    }

    public String getActionClass() {
        return actionClass;
    }

    public long getActionId() {
        return actionId;
    }
}
