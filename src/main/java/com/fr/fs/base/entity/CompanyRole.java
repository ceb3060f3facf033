/*
 * Maps a company role to table FR_T_COMPANYROLE: a BIGINT primary-key id plus a department id and
 * a post id, with the two ids given to the mapper together as one column group. The public
 * constructor takes only those two ids.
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
 * A company role: a post in a department. Its users are its Employees, its privileges
 * CustomRolePrivileges of role type COMPANY.
 */
public class CompanyRole {
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(CompanyRole.class, new Table("FR_T_COMPANYROLE"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper("departmentid", Types.BIGINT, new ColumnSize(8), false),
                    new CommonFieldColumnMapper("postid", Types.BIGINT, new ColumnSize(8), false)
            }, new String[][]{{"departmentid", "postid"}});

    /**
     * Stays -1 unless something else assigns the id, since no constructor or setter here sets it.
     */
    private long id = -1;
    private long departmentid;
    private long postid;

    private CompanyRole() {
    }

    /**
     * Leaves id at its -1 default; only the department and post are given.
     */
    public CompanyRole(long departmentid, long postid) {
        this.departmentid = departmentid;
        this.postid = postid;
    }

    public long getId() {
        return id;
    }

    public long getDepartmentid() {
        return departmentid;
    }

    public long getPostid() {
        return postid;
    }
}
