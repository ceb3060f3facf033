package com.fr.general;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

public class GeneralUtils {

    /**
     * What a build reports when its jar carries no version.
     */
    private static final String TEST_VERSION = "Test Version";

    private GeneralUtils() {
    }

    /**
     * The names of the printers this machine knows.
     */
    public static String[] getSystemPrinterNameArray() {
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        String[] names = new String[services.length];
        for (int i = 0; i < services.length; i++) {
            names[i] = services[i].getName();
        }
        return names;
    }

    /**
     * The build number from the jar's manifest (Implementation-Version).
     */
    public static String readBuildNO() {
        String version = GeneralUtils.class.getPackage().getImplementationVersion();
        return version == null ? TEST_VERSION : version;
    }

    public static String objectToString(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * Loads a class through the thread's class loader, or this one's where the thread has none.
     */
    public static Class<?> classForName(String className) throws ClassNotFoundException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return Class.forName(className, true, loader != null ? loader : GeneralUtils.class.getClassLoader());
    }
}
