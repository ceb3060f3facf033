/* Stand-in for the licence server and the native assist, which cannot be had here: it always refuses. */
package com.fr.regist;

/**
 * The licence in force: one that grants nothing and carries no signature.
 */
public class License {

    License() {
    }

    public long signature() {
        return 0L;
    }

    /**
     * The licence holds no items, so the default comes back.
     */
    public String getString(String key, String defaultValue) {
        return defaultValue;
    }
}
