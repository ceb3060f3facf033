/* Stand-in for the licence server and the native assist, which cannot be had here: it always refuses. */
package com.fr.regist;

/**
 * The items a licence may hold.
 */
public enum LicenseItem {
    Plugin("plugin");

    private final String key;

    LicenseItem(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
