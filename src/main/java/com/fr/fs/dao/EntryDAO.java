package com.fr.fs.dao;

import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.DatabaseAccessObjectProperties;
import com.fr.data.dao.DatabaseManagerFactory;
import com.fr.data.dao.JDBCDataAccessObjectOperator;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.impl.Connection;
import com.fr.web.core.db.PlatformXDB;

import java.util.List;

/**
 * The DAO of one kind of platform entry, kept in the platform database through the entry
 * class's mapper; its table is created when the DAO is made.
 */
public abstract class EntryDAO<T> {

    private final Class<T> entryClass;
    private final JDBCDataAccessObjectOperator operator;

    protected EntryDAO(Class<T> entryClass, final ObjectTableMapper mapper) {
        this.entryClass = entryClass;
        this.operator = DatabaseManagerFactory.createJDBCDAOManager(new DatabaseAccessObjectProperties() {
            public ObjectTableMapper[] getAllObjTableMappers() {
                return new ObjectTableMapper[]{mapper};
            }

            public Connection createDatabaseConnection() {
                return PlatformXDB.getDB();
            }
        });
        operator.checkTables();
    }

    protected DataAccessObjectSession createSession() {
        return operator.startSession();
    }

    /**
     * The entry of the id, or null.
     */
    public T findByID(long id) {
        return createSession().load(entryClass, id);
    }

    /**
     * Stores a new entry and gives it an id.
     */
    public long save(T entry) {
        return createSession().save(entry);
    }

    public boolean update(T entry) {
        return createSession().update(entry);
    }

    public boolean deleteByID(long id) {
        return createSession().deleteByPrimaryKey(entryClass, id);
    }

    /**
     * The entries of the folder, by sort index.
     */
    public List<T> findByParentID(long parentId) {
        return createSession().listByFieldsAndSort(entryClass, new String[]{"parentId"}, new Object[]{parentId},
                new int[]{0}, "sortindex", true);
    }
}
