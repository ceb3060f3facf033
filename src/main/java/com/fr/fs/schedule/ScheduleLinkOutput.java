/*
 * Maps one link row of table FR_SCHEDULE_LINK_OUTPUT, with columns id, outputId and fileEntryId,
 * to this class; the DAO looks links up by either id, and callers read the two ids through getters
 * only.
 */
package com.fr.fs.schedule;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * Links a scheduled output to the file entry of the platform's directory that shows it.
 */
public class ScheduleLinkOutput {
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(ScheduleLinkOutput.class, new Table("FR_SCHEDULE_LINK_OUTPUT"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper("outputId", Types.BIGINT, new ColumnSize(8), false),
                    new CommonFieldColumnMapper("fileEntryId", Types.BIGINT, new ColumnSize(8), false)
            }, null);

    /**
     * These three field names are the ones OBJECT_MAPPER lists; renaming one here means renaming
     * it there too.
     */
    private long id = -1;
    private long outputId;
    private long fileEntryId;

    private ScheduleLinkOutput() {
    }

    public long getOutputId() {
        return outputId;
    }

    public long getFileEntryId() {
        return fileEntryId;
    }
}
