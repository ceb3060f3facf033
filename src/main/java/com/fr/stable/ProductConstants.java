package com.fr.stable;

/**
 * Constants of this build.
 */
public class ProductConstants {

    /**
     * The template version this build writes; a template of a higher one comes from a newer designer.
     */
    public static final String DESIGNER_VERSION = "1.0";

    /**
     * The company website, setting fr.website (by default this machine).
     */
    public static final String WEBSITE_URL = System.getProperty("fr.website", "http://127.0.0.1/");

    private ProductConstants() {
    }
}
