/* Stand-in for the licence server and the native assist, which cannot be had here: it always refuses. */
package com.fr.regist;

/**
 * Holds the licence in force, which here is always the refusing one.
 */
public class FRCoreContext {

    private static final License LICENSE = new License();

    private FRCoreContext() {
    }

    public static License getLicense() {
        return LICENSE;
    }

    public static License currentLicense() {
        return LICENSE;
    }

    /**
     * There is no licence server to connect to, so there is nothing to start, drop or announce.
     */
    public static void init() {
    }

    public static void destroy() {
    }

    public static void fireLicenseChanged() {
    }
}
