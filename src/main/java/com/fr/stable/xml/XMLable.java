package com.fr.stable.xml;

/**
 * An object that reads itself from XML and writes itself to it.
 */
public interface XMLable {

    /**
     * Called by {@link XMLableReader#readXMLObject} for each element inside the one being read.
     */
    void readXML(XMLableReader reader);

    void writeXML(XMLPrintWriter writer);
}
