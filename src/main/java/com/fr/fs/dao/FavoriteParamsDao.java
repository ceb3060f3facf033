/*
 * Stores and looks up the FavoriteParams rows of table FR_FAVORITE_PARAMS through one lazily built
 * singleton. Reads and saves each start a fresh session from the operator, while deleting by
 * template opens its own JDBC connection to the platform database and runs a Delete statement.
 * TABLE_MAPPER is shared by the operator and that delete, so both name the same table.
 */
package com.fr.fs.dao;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DataAccessObjectSession;
import com.fr.data.dao.DatabaseAccessObjectProperties;
import com.fr.data.dao.DatabaseManagerFactory;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.JDBCDataAccessObjectOperator;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.data.impl.Connection;
import com.fr.fs.base.entity.FavoriteParams;
import com.fr.web.core.db.PlatformXDB;

import java.sql.Types;
import java.util.List;

/**
 * The users' favourite parameter groups of each template, in the platform database: the fields
 * id, templateid, username and tpgroup (a JSON array) of FavoriteParams.
 */
public class FavoriteParamsDao {

    /**
     * Field names shared by the mapper and the queries, so renaming either of these columns
     * changes only these constants.
     */
    private static final String TEMPLATE_ID = "templateid";
    private static final String USERNAME = "username";
    /**
     * Comparison code passed for every field in the lookup and in the delete's Where.
     */
    private static final int EQUALS = 0;

    private static final ObjectTableMapper TABLE_MAPPER = new ObjectTableMapper(FavoriteParams.class, new Table("FR_FAVORITE_PARAMS"),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
                    new CommonFieldColumnMapper(TEMPLATE_ID, Types.VARCHAR, new ColumnSize(255), true),
                    new CommonFieldColumnMapper(USERNAME, Types.VARCHAR, new ColumnSize(255), true),
                    new CommonFieldColumnMapper("tpgroup", Types.LONGVARCHAR, new ColumnSize(0), true)
            }, null);

    /**
     * Built on the first getInstance call, which is synchronized so two threads never build two
     * operators.
     */
    private static FavoriteParamsDao instance;

    private final JDBCDataAccessObjectOperator operator;

    private FavoriteParamsDao() {
        operator = DatabaseManagerFactory.createJDBCDAOManager(new DatabaseAccessObjectProperties() {
            public ObjectTableMapper[] getAllObjTableMappers() {
                return new ObjectTableMapper[]{TABLE_MAPPER};
            }

            public Connection createDatabaseConnection() {
                return PlatformXDB.getDB();
            }
        });
        // Runs once, on the first getInstance call, so the table check happens on first use rather
        // than at class load.
        operator.checkTables();
    }

    public static synchronized FavoriteParamsDao getInstance() {
        if (instance == null) {
            instance = new FavoriteParamsDao();
        }
        return instance;
    }

    private DataAccessObjectSession createSession() {
        return operator.startSession();
    }

    public List<FavoriteParams> findAll() {
        return createSession().list(FavoriteParams.class);
    }

    /**
     * The user's entry of the template, or null.
     */
    public FavoriteParams findByTemplateIdAndUsername(String templateId, String username) {
        // Both fields must equal the given values; no sort field is given, so if several rows
        // match, the one returned is whichever the session lists first.
        List<FavoriteParams> list = createSession().listByFieldsAndSort(FavoriteParams.class, new String[]{TEMPLATE_ID, USERNAME},
                new Object[]{templateId, username}, new int[]{EQUALS, EQUALS}, null, true);
        return list.isEmpty() ? null : list.get(0);
    }

    public boolean saveOrUpdate(FavoriteParams favoriteParams) {
        return createSession().saveOrUpdate(favoriteParams);
    }

    /**
     * Deletes every user's entry of the template.
     */
    public void deleteByTemplateID(String templateId) throws Exception {
        // The raw connection bypasses the session so that one statement removes all users' rows;
        // the finally closes it even if the delete throws, and the exception goes on to the
        // caller.
        java.sql.Connection connection = PlatformXDB.getDB().createConnection();
        try {
            Where where = new Where();
            where.addColumn(TEMPLATE_ID, Types.VARCHAR, EQUALS, templateId);
            new Delete(TABLE_MAPPER.getTable(), where, DialectFactory.generateDialect(connection)).execute(connection);
        } finally {
            DBUtils.closeConnection(connection);
        }
    }
}
