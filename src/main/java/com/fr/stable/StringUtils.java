/*
 * Null-safe emptiness, blankness and containment checks on strings, where null counts as both
 * empty and blank.
 */
package com.fr.stable;

/**
 * Null-safe string checks.
 */
public class StringUtils {

    public static final String EMPTY = "";

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Null, empty or whitespace only.
     */
    public static boolean isBlank(String str) {
        // trim strips every character up to and including space, so control characters count as
        // blank too: " \t" is blank.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * False when either string is null.
     */
    public static boolean contains(String str, String searchStr) {
        return str != null && searchStr != null && str.contains(searchStr);
    }
}
