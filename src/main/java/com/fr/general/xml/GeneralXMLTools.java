package com.fr.general.xml;

import com.fr.general.GeneralUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * Writes and reads an object whose class the XML names.
 */
public class GeneralXMLTools {

    private static final String CLASS_ATTR = "class";

    private GeneralXMLTools() {
    }

    /**
     * Writes &lt;tagName class="..."&gt; with the object's own XML inside.
     */
    public static void writeXMLable(XMLPrintWriter writer, XMLable xmlable, String tagName) {
        writer.startTAG(tagName).attr(CLASS_ATTR, xmlable.getClass().getName());
        xmlable.writeXML(writer);
        writer.end();
    }

    /**
     * Makes an object of the class the current tag names and lets it read the tag; null where the
     * tag names none.
     *
     * @throws IllegalStateException where the class cannot be made
     */
    public static XMLable readXMLable(XMLableReader reader) {
        String className = reader.getAttrAsString(CLASS_ATTR, null);
        if (className == null) {
            return null;
        }
        XMLable xmlable;
        try {
            xmlable = (XMLable) GeneralUtils.classForName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make " + className, e);
        }
        reader.readXMLObject(xmlable);
        return xmlable;
    }
}
