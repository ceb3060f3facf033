/*
 * Subclasses name the message class, its table and the database properties; this class builds the
 * table mapper and the JDBC operator on first use and runs every save, delete and flag update
 * through a fresh session. The operator is made under the instance lock and stored only after
 * dealCompatibility succeeds, so a failed upgrade is retried on the next call. Negative ids are
 * refused without touching the database.
 */
package com.fr.base.platform.msg;

import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.DatabaseAccessObjectProperties;
import com.fr.data.dao.DatabaseManagerFactory;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.JDBCDataAccessObjectOperator;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores one kind of Message in its own table. A kind names its class, its table and where the
 * table lives; it may add columns to messageFieldColumnMapper and bring older tables up to date in
 * dealCompatibility, which runs once, before the first session.
 */
public abstract class GeneralMessageDataAccessObject {

    /**
     * Built on the first getObjectTableMapper call and kept afterwards.
     */
    private ObjectTableMapper mapper;
    /**
     * Null until a created operator has passed dealCompatibility.
     */
    private JDBCDataAccessObjectOperator operator;

    public abstract Class<? extends Message> getDBClass();

    public abstract Table getTable();

    public abstract DatabaseAccessObjectProperties createDataAccessObjectProperties();

    /**
     * The columns of every message (the fields of Message).
     */
    public FieldColumnMapper[] messageFieldColumnMapper() {
        // The names match the fields of Message; id is the primary key.
        return new FieldColumnMapper[]{
                new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(10)),
                new CommonFieldColumnMapper("userId", Types.BIGINT, new ColumnSize(10), false),
                new CommonFieldColumnMapper("sender", Types.VARCHAR, new ColumnSize(255), true),
                new CommonFieldColumnMapper("message", Types.VARCHAR, new ColumnSize(2048), true),
                new CommonFieldColumnMapper("url", Types.VARCHAR, new ColumnSize(1024), true),
                new CommonFieldColumnMapper("readed", Types.BOOLEAN, new ColumnSize(1), false),
                new CommonFieldColumnMapper("toasted", Types.BOOLEAN, new ColumnSize(1), false),
                new CommonFieldColumnMapper("createTime", Types.TIMESTAMP, new ColumnSize(10), true),
                new CommonFieldColumnMapper("type", Types.VARCHAR, new ColumnSize(128), true)};
    }

    public synchronized ObjectTableMapper getObjectTableMapper() {
        if (mapper == null) {
            mapper = new ObjectTableMapper(getDBClass(), getTable(), messageFieldColumnMapper(), null);
        }
        return mapper;
    }

    /**
     * Creates the table when it is missing.
     */
    public void dealCompatibility(JDBCDataAccessObjectOperator operator) throws Exception {
        operator.checkTables();
    }

    protected synchronized DataAccessObjectSession createSession() throws Exception {
        if (operator == null) {
            // Held in a local and stored only after dealCompatibility returns; if that throws,
            // operator stays null and the next createSession starts over.
            JDBCDataAccessObjectOperator created = DatabaseManagerFactory.createJDBCDAOManager(createDataAccessObjectProperties());
            dealCompatibility(created);
            operator = created;
        }
        // A new session is started for each call, on the one shared operator.
        return operator.startSession();
    }

    /**
     * @return the id the message is stored under
     */
    public long save(Message message) throws Exception {
        return createSession().save(message);
    }

    public boolean deleteByID(long id) throws Exception {
        // An id below zero, such as the -1 of an unsaved Message, gives false at once through the
        // short-circuit, without a session.
        return id >= 0 && createSession().deleteByPrimaryKey(getDBClass(), id);
    }

    public boolean updateReaded(long id) throws Exception {
        return updateFlag(id, "readed");
    }

    public boolean updateToasted(long id) throws Exception {
        return updateFlag(id, "toasted");
    }

    /**
     * Sets only the named field, and only to true; neither flag is cleared through this class.
     */
    private boolean updateFlag(long id, String field) throws Exception {
        if (id < 0) {
            return false;
        }
        Map<String, Object> fieldMap = new HashMap<String, Object>();
        // For example, updateReaded(42) updates row 42 with readed set to true.
        fieldMap.put(field, true);
        return createSession().update(getDBClass(), id, fieldMap);
    }
}
