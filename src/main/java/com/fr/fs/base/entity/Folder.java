package com.fr.fs.base.entity;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * A folder of the platform's entry tree; the root has id 0 and is not stored.
 */
public class Folder {
    public static final long ROOT_ID = 0;
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(Folder.class, new Table("FR_T_FOLDER"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper("parentId", Types.BIGINT, new ColumnSize(8), false),
                    new CommonFieldColumnMapper("displayName", Types.VARCHAR, new ColumnSize(255), false)
            }, null);

    private long id = -1;
    private long parentId;
    private String displayName;

    private Folder() {
    }

    public Folder(long id, long parentId, String displayName) {
        this.id = id;
        this.parentId = parentId;
        this.displayName = displayName;
    }

    public long getId() {
        return id;
    }

    public long getParentId() {
        return parentId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
