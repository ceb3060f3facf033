/*
 * Each public method finds the mapper for the class through the operator, turns ids or field names
 * into a Where on the mapper's columns, and passes a lambda to run, which supplies the connection
 * and its dialect and closes the connection afterwards. Statements bind the INSERT or SET values
 * first, in column order, and the Where values after them. Besides the operator the session keeps
 * no state, so its calls do not depend on one another.
 */
package com.fr.data.dao;

import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dialect.DialectFactory;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Where;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Saves, loads, updates, deletes and queries objects of the operator's mapped classes; every
 * value goes to the database as a statement parameter. Ids are the primary key field (a long):
 * save gives an object whose id is not above 0 the next free id (1, 2, ...) and sets it on the
 * object. Field names stand for their columns in updates and queries; query operators are those
 * of {@link Where}. Each call runs on its own connection; SQL errors come out as
 * IllegalStateException.
 */
public class DataAccessObjectSession {

    /**
     * The Where operator code for =, used for id lookups and listByFieldValue.
     */
    private static final int EQUALS = 0;

    private final JDBCDataAccessObjectOperator operator;

    DataAccessObjectSession(JDBCDataAccessObjectOperator operator) {
        this.operator = operator;
    }

    /**
     * Inserts the object and returns its id, -1 for a class without primary key.
     */
    public long save(Object object) {
        ObjectTableMapper mapper = operator.getMapper(object.getClass());
        // The mapper is looked up before run, so an unmapped class fails with
        // IllegalArgumentException before any connection is opened.
        return run((connection, dialect) -> insert(connection, dialect, mapper, object));
    }

    private static long insert(Connection connection, Dialect dialect, ObjectTableMapper mapper, Object object) throws SQLException {
        FieldColumnMapper primaryKey = mapper.getPrimaryKeyMapper();
        // Locking the mapper means no other save of the same mapper in this process runs between
        // reading the next id and inserting the row.
        synchronized (mapper) {
            // oldId is kept so that a failed insert can put the object's id back as it was.
            Object oldId = primaryKey == null ? null : mapper.getFieldValue(object, primaryKey);
            // An id of null, 0 or below counts as unassigned and gets a new one; a positive id is
            // inserted as it is. The field must hold a Number.
            if (primaryKey != null && (oldId == null || ((Number) oldId).longValue() <= 0)) {
                mapper.setFieldValue(object, primaryKey, nextId(connection, dialect, mapper, primaryKey));
            }
            FieldColumnMapper[] mappers = mapper.getFieldColumnMappers();
            List<String> columns = new ArrayList<String>();
            for (FieldColumnMapper fieldColumnMapper : mappers) {
                columns.add(dialect.quote(fieldColumnMapper.getColumnName()));
            }
            // Every mapped field, the key included, becomes a column with one ?; three fields give
            // INSERT INTO "T" ("A", "B", "C") VALUES (?, ?, ?).
            PreparedStatement statement = connection.prepareStatement("INSERT INTO " + dialect.quote(mapper.getTable().getName())
                    + " (" + String.join(", ", columns) + ") VALUES (" + String.join(", ", Collections.nCopies(mappers.length, "?")) + ")");
            try {
                for (int i = 0; i < mappers.length; i++) {
                    // Parameters are 1-based, so field i goes to index i + 1 with its mapper's
                    // java.sql.Types type.
                    DBUtils.setParameter(statement, i + 1, mapper.getFieldValue(object, mappers[i]), mappers[i].getType());
                }
                statement.executeUpdate();
            } catch (SQLException e) {
                // Restoring the id leaves an object that got its id from nextId unassigned again,
                // so it can be saved once more.
                if (primaryKey != null) {
                    mapper.setFieldValue(object, primaryKey, oldId);
                }
                throw e;
            } finally {
                statement.close();
            }
            // The id is read back from the object, which now holds either the caller's positive id
            // or the one from nextId.
            return primaryKey == null ? -1 : ((Number) mapper.getFieldValue(object, primaryKey)).longValue();
        }
    }

    private static long nextId(Connection connection, Dialect dialect, ObjectTableMapper mapper, FieldColumnMapper primaryKey) throws SQLException {
        PreparedStatement statement = connection.prepareStatement("SELECT MAX(" + dialect.quote(primaryKey.getColumnName()) + ") FROM "
                + dialect.quote(mapper.getTable().getName()));
        try {
            ResultSet rs = statement.executeQuery();
            rs.next();
            // MAX of an empty table is SQL NULL, which getLong reads as 0, so the first id is 1;
            // with ids up to 7 the next is 8.
            return Math.max(rs.getLong(1), 0) + 1;
        } finally {
            statement.close();
        }
    }

    /**
     * Updates the row of an object that has an id, or saves it otherwise.
     */
    public boolean saveOrUpdate(Object object) {
        ObjectTableMapper mapper = operator.getMapper(object.getClass());
        Object id = mapper.getFieldValue(object, primaryKey(mapper));
        // Short-circuiting runs update only for a positive id, and save follows when update
        // matched no row, so an object whose row was deleted is inserted again under its own id.
        if (id == null || ((Number) id).longValue() <= 0 || !update(object)) {
            save(object);
        }
        // There is no false result: a failing save throws instead.
        return true;
    }

    /**
     * Writes every mapped field of the object to the row of its id.
     */
    public boolean update(Object object) {
        ObjectTableMapper mapper = operator.getMapper(object.getClass());
        FieldColumnMapper primaryKey = primaryKey(mapper);
        // primaryKey throws IllegalArgumentException for a class without key; the id field must
        // hold a non-null Number.
        long id = ((Number) mapper.getFieldValue(object, primaryKey)).longValue();
        List<String> fields = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        for (FieldColumnMapper fieldColumnMapper : mapper.getFieldColumnMappers()) {
            // The key is compared by identity and left out, since it forms the WHERE and is not a
            // value to set.
            if (fieldColumnMapper != primaryKey) {
                fields.add(fieldColumnMapper.getFieldName());
                values.add(mapper.getFieldValue(object, fieldColumnMapper));
            }
        }
        return update(mapper, id, fields, values);
    }

    /**
     * Writes only the given fields (field name to value) to the row of the id.
     */
    public boolean update(Class clazz, long id, Map<String, Object> fieldValues) {
        // Keys and values come from the same map, so they iterate in the same order and each field
        // stays beside its value.
        return update(operator.getMapper(clazz), id, new ArrayList<String>(fieldValues.keySet()), new ArrayList<Object>(fieldValues.values()));
    }

    private boolean update(ObjectTableMapper mapper, long id, List<String> fields, List<Object> values) {
        Where where = idWhere(mapper, id);
        return run((connection, dialect) -> {
            List<String> sets = new ArrayList<String>();
            for (String field : fields) {
                sets.add(dialect.quote(mapper.getFieldColumnMapper(field).getColumnName()) + " = ?");
            }
            PreparedStatement statement = connection.prepareStatement("UPDATE " + dialect.quote(mapper.getTable().getName())
                    + " SET " + String.join(", ", sets) + where.toSQL(dialect));
            try {
                for (int i = 0; i < fields.size(); i++) {
                    DBUtils.setParameter(statement, i + 1, values.get(i), mapper.getFieldColumnMapper(fields.get(i)).getType());
                }
                where.applyParameters(statement, fields.size() + 1);
                // True when a row with the id was changed; false when none exists.
                return statement.executeUpdate() > 0;
            } finally {
                statement.close();
            }
        });
    }

    public boolean deleteByPrimaryKey(Class clazz, long id) {
        ObjectTableMapper mapper = operator.getMapper(clazz);
        return delete(mapper, idWhere(mapper, id)) > 0;
    }

    /**
     * Deletes every object of the class.
     */
    public void delete(Class clazz) {
        // An empty Where gives a DELETE without WHERE, so every row of the class's table is
        // removed.
        delete(operator.getMapper(clazz), new Where());
    }

    private int delete(ObjectTableMapper mapper, Where where) {
        return run((connection, dialect) -> new Delete(mapper.getTable(), where, dialect).execute(connection));
    }

    /**
     * The object of the id, or null.
     */
    public <T> T load(Class<T> clazz, long id) {
        ObjectTableMapper mapper = operator.getMapper(clazz);
        List<T> list = query(mapper, idWhere(mapper, id), null, true, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public <T> List<T> list(Class<T> clazz) {
        return query(operator.getMapper(clazz), new Where(), null, true, 0);
    }

    public <T> List<T> listByFieldValue(Class<T> clazz, String field, Object value) {
        return listByFieldValue(clazz, field, value, 0);
    }

    /**
     * At most num objects whose field equals value; all of them when num is not above 0.
     */
    public <T> List<T> listByFieldValue(Class<T> clazz, String field, Object value, int num) {
        ObjectTableMapper mapper = operator.getMapper(clazz);
        // The one-element arrays make an equality Where on the field's column, typed by its
        // mapper.
        return query(mapper, where(mapper, new String[]{field}, new Object[]{value}, new int[]{EQUALS}), null, true, num);
    }

    /**
     * The objects whose fields compare with the values by the operators, sorted by sortField
     * when it is given.
     */
    public <T> List<T> listByFieldsAndSort(Class<T> clazz, String[] fields, Object[] values, int[] operators, String sortField, boolean isAsc) {
        ObjectTableMapper mapper = operator.getMapper(clazz);
        return query(mapper, where(mapper, fields, values, operators), sortField, isAsc, 0);
    }

    private <T> List<T> query(ObjectTableMapper mapper, Where where, String sortField, boolean isAsc, int max) {
        return run((connection, dialect) -> {
            Select select = new Select(mapper.getTable(), where, dialect);
            // A null or empty sortField adds no ORDER BY, leaving the rows in the database's
            // order.
            if (sortField != null && sortField.length() > 0) {
                select.addOrderBy(mapper.getFieldColumnMapper(sortField).getColumnName(), isAsc);
            }
            PreparedStatement statement = select.createPreparedStatement(connection);
            try {
                if (max > 0) {
                    // setMaxRows is called only for a positive max, since JDBC reads 0 as no limit
                    // and rejects negative values.
                    statement.setMaxRows(max);
                }
                ResultSet rs = statement.executeQuery();
                List<T> list = new ArrayList<T>();
                while (rs.next()) {
                    list.add((T) mapper.createObject(rs));
                }
                return list;
            } finally {
                statement.close();
            }
        });
    }

    private static Where where(ObjectTableMapper mapper, String[] fields, Object[] values, int[] operators) {
        Where where = new Where();
        // The three arrays are read by the same index, field i with value i and operator i; a
        // shorter values or operators array throws ArrayIndexOutOfBoundsException, and an unknown
        // operator IllegalArgumentException.
        for (int i = 0; i < fields.length; i++) {
            FieldColumnMapper fieldColumnMapper = mapper.getFieldColumnMapper(fields[i]);
            where.addColumn(fieldColumnMapper.getColumnName(), fieldColumnMapper.getType(), operators[i], values[i]);
        }
        return where;
    }

    private static Where idWhere(ObjectTableMapper mapper, long id) {
        FieldColumnMapper primaryKey = primaryKey(mapper);
        Where where = new Where();
        where.addColumn(primaryKey.getColumnName(), primaryKey.getType(), EQUALS, id);
        return where;
    }

    private static FieldColumnMapper primaryKey(ObjectTableMapper mapper) {
        FieldColumnMapper primaryKey = mapper.getPrimaryKeyMapper();
        if (primaryKey == null) {
            // Id-based calls need a key column to match, so a class without one fails here.
            throw new IllegalArgumentException(mapper.getObjectClass().getName() + " has no primary key");
        }
        return primaryKey;
    }

    private <T> T run(Work<T> work) {
        Connection connection = operator.createConnection();
        try {
            return work.run(connection, DialectFactory.generateDialect(connection));
        } catch (SQLException e) {
            // Runtime exceptions from the work pass through unwrapped, and the finally closes the
            // connection in both cases.
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            DBUtils.closeConnection(connection);
        }
    }

    private interface Work<T> {
        T run(Connection connection, Dialect dialect) throws SQLException;
    }
}
