package com.fr.stable;

import java.lang.reflect.Array;

/**
 * Null-safe array helpers; a null array counts as an empty one.
 */
public class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * A new array with the element appended, of the first array's component type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] add(T[] array, T element) {
        Class<?> type = array != null ? array.getClass().getComponentType()
                : element != null ? element.getClass() : Object.class;
        T[] result = (T[]) Array.newInstance(type, getLength(array) + 1);
        if (array != null) {
            System.arraycopy(array, 0, result, 0, array.length);
        }
        result[result.length - 1] = element;
        return result;
    }

    /**
     * A new array holding the elements of both, of the first array's component type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] addAll(T[] array1, T... array2) {
        if (array1 == null) {
            return array2 == null ? null : array2.clone();
        }
        if (array2 == null) {
            return array1.clone();
        }
        T[] result = (T[]) Array.newInstance(array1.getClass().getComponentType(), array1.length + array2.length);
        System.arraycopy(array1, 0, result, 0, array1.length);
        System.arraycopy(array2, 0, result, array1.length, array2.length);
        return result;
    }

    public static long[] addAll(long[] array1, long... array2) {
        if (array1 == null) {
            return array2 == null ? null : array2.clone();
        }
        if (array2 == null) {
            return array1.clone();
        }
        long[] result = new long[array1.length + array2.length];
        System.arraycopy(array1, 0, result, 0, array1.length);
        System.arraycopy(array2, 0, result, array1.length, array2.length);
        return result;
    }

    public static boolean contains(Object[] array, Object element) {
        if (array != null) {
            for (Object o : array) {
                if (o == null ? element == null : o.equals(element)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The first index of the value, or -1.
     */
    public static int indexOf(int[] array, int value) {
        for (int i = 0; array != null && i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The length of any array, 0 for null.
     */
    public static int getLength(Object array) {
        return array == null ? 0 : Array.getLength(array);
    }

    public static boolean isNotEmpty(Object[] array) {
        return array != null && array.length > 0;
    }
}
