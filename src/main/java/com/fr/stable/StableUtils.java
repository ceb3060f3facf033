package com.fr.stable;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Path, file, formula-text, colour and reflection helpers.
 */
public class StableUtils {

    private static final String FORMULA_PREFIX = "=";

    private StableUtils() {
    }

    /**
     * Joins path parts with "/", leaving out null or empty parts and doubled separators:
     * {"/a/", "/b", "c"} gives "/a/b/c".
     */
    public static String pathJoin(String... paths) {
        StringBuilder sb = new StringBuilder();
        for (String path : paths) {
            if (path == null || path.length() == 0) {
                continue;
            }
            if (sb.length() == 0) {
                sb.append(path);
                continue;
            }
            while (sb.length() > 1 && isSeparator(sb.charAt(sb.length() - 1))) {
                sb.setLength(sb.length() - 1);
            }
            int start = 0;
            while (start < path.length() && isSeparator(path.charAt(start))) {
                start++;
            }
            if (!isSeparator(sb.charAt(sb.length() - 1))) {
                sb.append('/');
            }
            sb.append(path, start, path.length());
        }
        return sb.toString();
    }

    private static boolean isSeparator(char c) {
        return c == '/' || c == '\\';
    }

    /**
     * True when the folder exists afterwards, whether made now or before.
     */
    public static boolean mkdirs(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Creates the file, and its parent folders, if it is missing.
     */
    public static void makesureFileExist(File file) throws IOException {
        if (!file.exists()) {
            File parent = file.getAbsoluteFile().getParentFile();
            if (parent != null) {
                mkdirs(parent);
            }
            file.createNewFile();
        }
    }

    /**
     * A formula is a text that starts with "=" and has something after it.
     */
    public static boolean canBeFormula(String text) {
        return text != null && text.startsWith(FORMULA_PREFIX) && text.length() > FORMULA_PREFIX.length();
    }

    /**
     * "rgb(r,g,b)" for an opaque colour, "rgba(r,g,b,alpha)" with alpha from 0 to 1 otherwise, "" for null.
     */
    public static String javaColorToCSSColor(Color color) {
        if (color == null) {
            return "";
        }
        String rgb = color.getRed() + "," + color.getGreen() + "," + color.getBlue();
        if (color.getAlpha() == 255) {
            return "rgb(" + rgb + ")";
        }
        return "rgba(" + rgb + "," + Math.round(color.getAlpha() / 255.0 * 1000) / 1000.0 + ")";
    }

    /**
     * Sets the named field, declared by the object's class or a superclass, whatever its access.
     */
    public static void setPrivateFieldValue(Object object, String fieldName, Object value)
            throws NoSuchFieldException, IllegalAccessException {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(object, value);
                return;
            } catch (NoSuchFieldException ignore) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(fieldName);
    }
}
