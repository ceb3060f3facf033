package com.fr.general;

public class ComparatorUtils {

    private ComparatorUtils() {
    }

    /**
     * Null-safe equals: two nulls are equal.
     */
    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Orders null first, numbers by value, comparable values of one class by their order, and
     * anything else by its text.
     */
    @SuppressWarnings("unchecked")
    public static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    /**
     * Column names of table data match regardless of case.
     */
    public static boolean tableDataColumnNameEquals(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
