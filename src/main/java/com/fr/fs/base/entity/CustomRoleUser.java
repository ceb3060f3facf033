/*
 * Records that one user belongs to one custom role, as a row of FR_T_CUSTOMROLE_USER.
 * CustomRoleControl.addUserToCustomRole saves a row only after finding no stored row with the same
 * role and user pair. Rows are deleted by role in removeCustomRole and by user in
 * UserControl.removeUser.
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
 * A user's membership of a custom role.
 */
public class CustomRoleUser {
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRoleUser.class, new Table("FR_T_CUSTOMROLE_USER"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper("customroleid", Types.BIGINT, new ColumnSize(8), false),
                    new CommonFieldColumnMapper("userid", Types.BIGINT, new ColumnSize(8), false)
            }, new String[][]{{"customroleid", "userid"}});

    /**
     * Stays -1 because the public constructor never sets it, and no getter here reads it.
     */
    private long id = -1;
    private long customroleid;
    private long userid;

    private CustomRoleUser() {
    }

    public CustomRoleUser(long customroleid, long userid) {
        this.customroleid = customroleid;
        this.userid = userid;
    }

    public long getCustomroleid() {
        return customroleid;
    }

    public long getUserid() {
        return userid;
    }
}
