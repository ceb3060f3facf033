package com.fr.base.io;

import com.fr.stable.StringUtils;
import com.fr.workspace.WorkContext;

import java.io.InputStream;
import java.util.Properties;

/**
 * The encoding state of the templates, kept in resources/encrypt.properties of the work folder: the key
 * set for it, by which the templates count as encoded, and the folder it was set on. The state is a
 * flag only: template files are written and read as they are.
 */
public class XMLEncryptUtils {

    private static final String FILE = "encrypt";
    private static final String KEY = "key";
    private static final String PATH = "path";

    private XMLEncryptUtils() {
    }

    private static Properties settings() {
        return WorkContext.getCurrent().readSettings(FILE);
    }

    public static boolean isCptEncoded() {
        return StringUtils.isNotEmpty(getKEY());
    }

    /**
     * The key set for the encoding, "" while none is set.
     */
    public static String getKEY() {
        return settings().getProperty(KEY, StringUtils.EMPTY);
    }

    /**
     * The folder the encoding was set on, "" while none is.
     */
    public static String getEncodedPath() {
        return settings().getProperty(PATH, StringUtils.EMPTY);
    }

    /**
     * Marks the templates of that folder encoded with that key.
     */
    public static synchronized void setEncoded(String key, String path) {
        Properties props = settings();
        props.setProperty(KEY, key);
        props.setProperty(PATH, path == null ? StringUtils.EMPTY : path);
        WorkContext.getCurrent().writeSettings(FILE, props);
    }

    /**
     * The stream to store for a template: its content as it is, since the state is a flag only.
     */
    public static InputStream encodeInputStream(InputStream in) {
        return in;
    }
}
