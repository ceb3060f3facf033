package com.fr.data.dao;

/**
 * Helpers over mapped objects.
 */
public class DAOUtils {

    private DAOUtils() {
    }

    /**
     * A new object of the mapper's class with the mapped fields of object; null for null.
     */
    public static Object cloneObject(Object object, ObjectTableMapper mapper) {
        if (object == null) {
            return null;
        }
        Object clone = mapper.newInstance();
        for (FieldColumnMapper fieldColumnMapper : mapper.getFieldColumnMappers()) {
            mapper.setFieldValue(clone, fieldColumnMapper, mapper.getFieldValue(object, fieldColumnMapper));
        }
        return clone;
    }
}
