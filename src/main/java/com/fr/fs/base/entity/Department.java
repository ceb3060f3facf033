/*
 * Holds one department as a row of FR_T_DEPARTMENT, linked to the department above it through
 * parentid. CompanyRoleControl follows that link downward: getDepartmentIDsWithin lists the rows
 * whose parentid is a given id and recurses into each of them, and removeDepartment deletes the
 * whole set it finds. createJSONConfig turns the fields into one flat JSON node whose pId carries
 * the parent id, so a tree can be rebuilt from a list of such nodes.
 */
package com.fr.fs.base.entity;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.json.JSONObject;

import java.sql.Types;

/**
 * A department of the company; a top department has parent 0.
 */
public class Department {
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(Department.class, new Table("FR_T_DEPARTMENT"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper("parentid", Types.BIGINT, new ColumnSize(8), false),
                    new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(255), false),
                    new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(1024), true)
            }, null);

    private long id = -1;
    /**
     * Is 0 for a top department; the parent chain must not loop back, since getDepartmentIDsWithin
     * recurses through it with no stop but an empty child list.
     */
    private long parentid;
    private String name;
    private String description;

    private Department() {
    }

    public Department(long id, long parentid, String name, String description) {
        this.id = id;
        this.parentid = parentid;
        this.name = name;
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public long getParentid() {
        return parentid;
    }

    public String getName() {
        return name;
    }

    public JSONObject createJSONConfig() {
        return JSONObject.create().put("id", id).put("pId", parentid).put("name", name).put("description", description);
    }
}
