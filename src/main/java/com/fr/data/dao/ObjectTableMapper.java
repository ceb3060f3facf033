package com.fr.data.dao;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.data.core.db.dml.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Maps a class to a table. Each FieldColumnMapper names a field of the class (or of a superclass)
 * and the column of the same name; at most one is a PrimaryKeyFCMapper, the long id. The class
 * needs a no-argument constructor, which may be private. Each group of uniqueKeys (field names)
 * becomes a UNIQUE constraint of the table and each group of indexes an index.
 * <p>
 * To persist a class: declare a mapper like
 * {@code new ObjectTableMapper(User.class, new Table("FR_T_USER"), new FieldColumnMapper[]{
 * new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(8)),
 * new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(255), false)}, null)},
 * hand it to an operator through DatabaseAccessObjectProperties (with PlatformXDB.getDB() as the
 * database), call checkTables once and work through DataAccessObjectSession.
 */
public class ObjectTableMapper {

    private final Class objectClass;
    private final Table table;
    private final FieldColumnMapper[] fieldColumnMappers;
    private final String[][] uniqueKeys;
    private final String[][] indexes;
    private Field[] fields;

    public ObjectTableMapper(Class objectClass, Table table, FieldColumnMapper[] fieldColumnMappers, String[][] uniqueKeys) {
        this(objectClass, table, fieldColumnMappers, uniqueKeys, null);
    }

    public ObjectTableMapper(Class objectClass, Table table, FieldColumnMapper[] fieldColumnMappers, String[][] uniqueKeys, String[][] indexes) {
        this.objectClass = objectClass;
        this.table = table;
        this.fieldColumnMappers = fieldColumnMappers;
        this.uniqueKeys = uniqueKeys == null ? new String[0][] : uniqueKeys;
        this.indexes = indexes == null ? new String[0][] : indexes;
    }

    public Class getObjectClass() {
        return objectClass;
    }

    public Table getTable() {
        return table;
    }

    public FieldColumnMapper[] getFieldColumnMappers() {
        return fieldColumnMappers;
    }

    /**
     * The primary key's mapper, or null when the table has none.
     */
    public FieldColumnMapper getPrimaryKeyMapper() {
        for (FieldColumnMapper mapper : fieldColumnMappers) {
            if (mapper.isPrimaryKey()) {
                return mapper;
            }
        }
        return null;
    }

    /**
     * The mapper of the named field; IllegalArgumentException when the field is not mapped.
     */
    public FieldColumnMapper getFieldColumnMapper(String fieldName) {
        for (FieldColumnMapper mapper : fieldColumnMappers) {
            if (mapper.getFieldName().equals(fieldName)) {
                return mapper;
            }
        }
        throw new IllegalArgumentException(fieldName + " is not a mapped field of " + objectClass.getName());
    }

    public Object newInstance() {
        try {
            Constructor constructor = objectClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public Object getFieldValue(Object object, FieldColumnMapper mapper) {
        try {
            return field(mapper).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets the field, converting a number, a date or text to the field's type. A null value
     * leaves a primitive field as it is.
     */
    public void setFieldValue(Object object, FieldColumnMapper mapper, Object value) {
        Field field = field(mapper);
        Class<?> type = field.getType();
        if (value == null && type.isPrimitive()) {
            return;
        }
        try {
            field.set(object, convert(value, type));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == long.class || type == Long.class) {
                return number.longValue();
            } else if (type == int.class || type == Integer.class) {
                return number.intValue();
            } else if (type == short.class || type == Short.class) {
                return number.shortValue();
            } else if (type == byte.class || type == Byte.class) {
                return number.byteValue();
            } else if (type == double.class || type == Double.class) {
                return number.doubleValue();
            } else if (type == float.class || type == Float.class) {
                return number.floatValue();
            } else if (type == boolean.class || type == Boolean.class) {
                return number.intValue() != 0;
            }
        } else if (value instanceof Date && type == Date.class) {
            return new Date(((Date) value).getTime());
        }
        if (value != null && type == String.class) {
            return value.toString();
        }
        return value;
    }

    /**
     * A new object holding the mapped columns of the result set's current row.
     */
    public Object createObject(ResultSet rs) throws SQLException {
        Object object = newInstance();
        for (FieldColumnMapper mapper : fieldColumnMappers) {
            setFieldValue(object, mapper, rs.getObject(mapper.getColumnName()));
        }
        return object;
    }

    private synchronized Field field(FieldColumnMapper mapper) {
        if (fields == null) {
            Field[] found = new Field[fieldColumnMappers.length];
            for (int i = 0; i < found.length; i++) {
                found[i] = findField(fieldColumnMappers[i].getFieldName());
            }
            fields = found;
        }
        for (int i = 0; i < fieldColumnMappers.length; i++) {
            if (fieldColumnMappers[i] == mapper) {
                return fields[i];
            }
        }
        return findField(mapper.getFieldName());
    }

    private Field findField(String name) {
        for (Class c = objectClass; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalStateException("No field " + name + " in " + objectClass.getName());
    }

    void createTable(Connection connection, Dialect dialect) throws SQLException {
        String tableName = dialect.quote(table.getName());
        List<String> parts = new ArrayList<String>();
        for (FieldColumnMapper mapper : fieldColumnMappers) {
            parts.add(dialect.quote(mapper.getColumnName()) + " " + dialect.columnType(mapper.getType(), mapper.getColumnSize())
                    + (mapper.isNullable() ? "" : " NOT NULL"));
        }
        FieldColumnMapper primaryKey = getPrimaryKeyMapper();
        if (primaryKey != null) {
            parts.add("PRIMARY KEY (" + dialect.quote(primaryKey.getColumnName()) + ")");
        }
        for (String[] key : uniqueKeys) {
            parts.add("UNIQUE (" + columnList(key, dialect) + ")");
        }
        Statement statement = connection.createStatement();
        try {
            statement.execute("CREATE TABLE " + tableName + " (" + String.join(", ", parts) + ")");
            for (int i = 0; i < indexes.length; i++) {
                statement.execute("CREATE INDEX " + dialect.quote(table.getName() + "_IDX" + i) + " ON " + tableName
                        + " (" + columnList(indexes[i], dialect) + ")");
            }
        } finally {
            statement.close();
        }
    }

    private String columnList(String[] fieldNames, Dialect dialect) {
        List<String> columns = new ArrayList<String>();
        for (String fieldName : fieldNames) {
            columns.add(dialect.quote(getFieldColumnMapper(fieldName).getColumnName()));
        }
        return String.join(", ", columns);
    }
}
