package com.fr.stable;

/**
 * Character encodings offered for the server charset.
 */
public class EncodeConstants {

    public static final String[] ENCODING_ARRAY = {"UTF-8", "GBK", "GB2312", "GB18030", "BIG5", "ISO-8859-1", "US-ASCII", "UTF-16"};

    private EncodeConstants() {
    }
}
