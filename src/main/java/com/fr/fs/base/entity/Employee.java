/*
 * Links one user to one company role, a post held in a department, as a row of FR_T_EMPLOYEE.
 * CompanyRoleControl.addEmployee saves a row only when the same user and role pair is absent. Rows
 * are deleted by role in removeCompanyRole and by user in UserControl.removeUser, and read both
 * ways by getUserIDs and getCompanyRoleIDs.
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
 * A user's place in a company role, that is a post in a department.
 */
public class Employee {
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(Employee.class, new Table("FR_T_EMPLOYEE"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper("userid", Types.BIGINT, new ColumnSize(8), false),
                    new CommonFieldColumnMapper("companyroleid", Types.BIGINT, new ColumnSize(8), false)
            }, new String[][]{{"userid", "companyroleid"}});

    private long id = -1;
    private long userid;
    private long companyroleid;

    private Employee() {
    }

    public Employee(long userid, long companyroleid) {
        this.userid = userid;
        this.companyroleid = companyroleid;
    }

    public long getUserid() {
        return userid;
    }

    public long getCompanyroleid() {
        return companyroleid;
    }
}
