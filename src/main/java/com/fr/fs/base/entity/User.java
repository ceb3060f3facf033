/*
 * Holds one platform user as a row of FR_T_USER. UserControl.getUser(long) treats any id of 0 or
 * below as no user, and saveUser hands the object to saveOrUpdate and returns its id afterwards.
 * The password field keeps the salted form from encodePassword, which checkPassword splits at its
 * first dollar sign. UserControl.login copies the previous sign-in time and IP into a fresh User
 * before overwriting them here.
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
 * A platform user, kept in the platform database. The password is the stored form that
 * UserControl.encodePassword gives.
 */
public class User {
    public static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(User.class, new Table("FR_T_USER"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper("username", Types.VARCHAR, new ColumnSize(255), false),
                    new CommonFieldColumnMapper("password", Types.VARCHAR, new ColumnSize(255), true),
                    new CommonFieldColumnMapper("realname", Types.VARCHAR, new ColumnSize(255), true),
                    new CommonFieldColumnMapper("email", Types.VARCHAR, new ColumnSize(255), true),
                    new CommonFieldColumnMapper("mobile", Types.VARCHAR, new ColumnSize(50), true),
                    new CommonFieldColumnMapper("lastLoginTime", Types.BIGINT, new ColumnSize(8), true),
                    new CommonFieldColumnMapper("lastLoginIP", Types.VARCHAR, new ColumnSize(50), true)
            }, new String[][]{{"username"}});

    /**
     * Starts at -1, so a new object counts as not stored; UserControl.getUser returns null for any
     * id of 0 or below without querying.
     */
    private long id = -1;
    private String username;
    private String password;
    private String realname;
    private String email;
    private String mobile;
    private long lastLoginTime;
    private String lastLoginIP;

    public User() {
    }

    /**
     * Expects the password in encoded form. checkPassword compares the part after the first dollar
     * sign with the SHA-256 hex of the part before it joined to the typed password. An 8-byte salt
     * gives 16 hex digits, then the dollar sign, then 64 hex digits: 81 characters in all, within
     * the column's 255.
     */
    public User(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * When the user last signed in, in milliseconds; 0 before the first sign-in.
     */
    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getLastLoginIP() {
        return lastLoginIP;
    }

    public void setLastLoginIP(String lastLoginIP) {
        this.lastLoginIP = lastLoginIP;
    }
}
