package com.fr.fs.base.entity;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;

/**
 * A privilege of a role: a platform module (its id as text), a template (its path under
 * reportlets) or an entry of the directory (its tid). The role is a custom role, or a company
 * role where roletype is COMPANY.
 */
public class CustomRolePrivilege {
    public static final int MODULE = 1;
    public static final int TEMPLATE = 2;
    public static final int ENTRY = 3;
    public static final int COMPANY = 1;
    public static final int CUSTOM = 2;
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CustomRolePrivilege.class, new Table("FR_T_CUSTOMROLE_PRIVILEGE"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper("roletype", Types.INTEGER, new ColumnSize(4), false),
                    new CommonFieldColumnMapper("customroleid", Types.BIGINT, new ColumnSize(8), false),
                    new CommonFieldColumnMapper("type", Types.INTEGER, new ColumnSize(4), false),
                    new CommonFieldColumnMapper("value", Types.VARCHAR, new ColumnSize(1024), false)
            }, null);

    private long id = -1;
    private int roletype = CUSTOM;
    private long customroleid;
    private int type;
    private String value;

    private CustomRolePrivilege() {
    }

    public CustomRolePrivilege(int roletype, long customroleid, int type, String value) {
        this.roletype = roletype;
        this.customroleid = customroleid;
        this.type = type;
        this.value = value;
    }

    public int getRoletype() {
        return roletype;
    }

    public long getCustomroleid() {
        return customroleid;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
