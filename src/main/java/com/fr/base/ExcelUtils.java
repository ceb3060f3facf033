package com.fr.base;

/**
 * Excel export helpers.
 */
public class ExcelUtils {

    private ExcelUtils() {
    }

    /**
     * Whether Apache POI's xlsx writer is on the class path, so that xlsx files can be made.
     */
    public static boolean checkThirdJarSupportPOI() {
        try {
            Class.forName("org.apache.poi.xssf.usermodel.XSSFWorkbook");
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
