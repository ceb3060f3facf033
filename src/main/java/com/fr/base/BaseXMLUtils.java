package com.fr.base;

import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;

/**
 * Reading objects from XML.
 */
public class BaseXMLUtils {

    private BaseXMLUtils() {
    }

    /**
     * Reads the XML document of the stream into the object, closes the stream and returns the
     * object; an empty stream leaves it as it is.
     */
    public static XMLable readXMLFile(InputStream in, XMLable xmlable) throws Exception {
        try {
            XMLableReader reader = XMLableReader.createXMLableReader(in);
            if (reader != null) {
                reader.readXMLObject(xmlable);
            }
            return xmlable;
        } finally {
            in.close();
        }
    }
}
