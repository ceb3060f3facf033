package com.fr.fs.web.platform.entry;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONObject;

import java.sql.Types;

/**
 * An entry of the platform's directory: a folder, or a reportlet, file or URL in a folder. The
 * entries of a folder are shown by sort index; the root folder has id 0 and is not stored. The
 * path is a reportlet's template under reportlets, a file's path or a URL.
 */
public abstract class BaseEntry {
    public static final int FOLDER = 0;
    public static final int REPORTLET = 1;
    public static final int FILE = 2;
    public static final int URL = 3;
    public static final long ROOT_ID = 0;

    private long id = -1;
    private long parentId = ROOT_ID;
    private String displayName;
    private String description;
    private String path;
    private int sortindex;

    /**
     * The mapper of an entry class to its table: the fields of this class.
     */
    protected static ObjectTableMapper createMapper(Class entryClass, String tableName) {
        return new ObjectTableMapper(entryClass, new Table(tableName), new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                new CommonFieldColumnMapper("parentId", Types.BIGINT, new ColumnSize(8), false),
                new CommonFieldColumnMapper("displayName", Types.VARCHAR, new ColumnSize(255), false),
                new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(1024), true),
                new CommonFieldColumnMapper("path", Types.VARCHAR, new ColumnSize(1024), true),
                new CommonFieldColumnMapper("sortindex", Types.INTEGER, new ColumnSize(4), false)
        }, null);
    }

    /**
     * FOLDER, REPORTLET, FILE or URL.
     */
    public abstract int getEntryType();

    /**
     * The type and the id in one text, as FSEntryService.dealWithEntryInfo reads it: "312" is the
     * URL entry 12.
     */
    public String getTID() {
        return String.valueOf(getEntryType()) + id;
    }

    public JSONObject createJSONConfig() {
        return JSONObject.create().put("id", id).put("tid", getTID()).put("type", getEntryType())
                .put("parentId", parentId).put("text", displayName).put("description", description)
                .put("path", path).put("sortindex", sortindex);
    }

    public long getId() {
        return id;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getSortindex() {
        return sortindex;
    }

    public void setSortindex(int sortindex) {
        this.sortindex = sortindex;
    }
}
