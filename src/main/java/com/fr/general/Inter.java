package com.fr.general;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts by key from the bundle com/fr/general/locale/inter*.properties (UTF-8). A key the bundle
 * lacks comes back as the key.
 */
public class Inter {

    private static final String BUNDLE = "com.fr.general.locale.inter";

    private Inter() {
    }

    public static String getLocText(String key) {
        return getLocText(key, GeneralContext.getLocale());
    }

    public static String getLocText(String key, Locale locale) {
        try {
            return ResourceBundle.getBundle(BUNDLE, locale).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
