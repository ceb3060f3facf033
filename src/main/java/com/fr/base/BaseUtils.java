package com.fr.base;

/**
 * Small helpers of the platform.
 */
public class BaseUtils {

    private BaseUtils() {
    }

    /**
     * The JSON text of a JSON object or array.
     */
    public static String jsonEncode(Object json) {
        return String.valueOf(json);
    }
}
