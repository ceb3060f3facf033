/*
 * Maps a custom role to table FR_T_CUSTOMROLE: a BIGINT primary-key id, a rolename of up to 255
 * characters and a description of up to 1024 characters. rolename alone forms the mapper's column
 * group.
 */
package com.fr.fs.base.entity;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * A role that users are given; its privileges are CustomRolePrivileges.
 */
public class CustomRole {
    /**
     * description is the only column whose last mapper flag is true; the others pass false.
     */
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRole.class, new Table("FR_T_CUSTOMROLE"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper("rolename", Types.VARCHAR, new ColumnSize(255), false),
                    new CommonFieldColumnMapper("description", Types.VARCHAR, new ColumnSize(1024), true)
            }, new String[][]{{"rolename"}});

    private long id = -1;
    private String rolename;
    private String description;

    private CustomRole() {
    }

    /**
     * Unlike CompanyRole, this constructor takes the id from the caller instead of leaving it at
     * -1.
     */
    public CustomRole(long id, String rolename, String description) {
        this.id = id;
        this.rolename = rolename;
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public String getRolename() {
        return rolename;
    }

    public String getDescription() {
        return description;
    }
}
