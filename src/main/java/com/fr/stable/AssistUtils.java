/*
 * Null-tolerant helpers for writing equals and hashCode.
 */
package com.fr.stable;

import java.util.Arrays;

/**
 * Helpers for equals and hashCode.
 */
public class AssistUtils {

    private AssistUtils() {
    }

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static int hashCode(Object... values) {
        // Arrays.hashCode combines the values by position, so their order matters.
        return Arrays.hashCode(values);
    }
}
