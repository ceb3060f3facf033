package com.fr.stable.xml;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads XML forward, one element at a time, over the JDK's StAX parser. The reader stands on an
 * element: its tag and attributes can be asked for, {@link #getElementValue} reads its text and
 * {@link #readXMLObject} hands each element inside it to an {@link XMLable}.
 */
public class XMLableReader {

    private final XMLStreamReader in;
    private int depth;

    private XMLableReader(XMLStreamReader in) {
        this.in = in;
    }

    /**
     * A reader standing on the document's root element, or null for an empty stream. DTDs and
     * external entities are refused.
     */
    public static XMLableReader createXMLableReader(InputStream stream) throws IOException, XMLStreamException {
        BufferedInputStream in = new BufferedInputStream(stream);
        in.mark(1);
        if (in.read() < 0) {
            return null;
        }
        in.reset();
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        XMLableReader reader = new XMLableReader(factory.createXMLStreamReader(in));
        while (reader.in.getEventType() != XMLStreamConstants.START_ELEMENT) {
            if (reader.next() == XMLStreamConstants.END_DOCUMENT) {
                return null;
            }
        }
        reader.depth = 1;
        return reader;
    }

    /**
     * Same as {@link #createXMLableReader}.
     */
    public static XMLableReader create(InputStream stream) throws IOException, XMLStreamException {
        return createXMLableReader(stream);
    }

    /**
     * True while the reader stands on the start of an element.
     */
    public boolean isChildNode() {
        return in.getEventType() == XMLStreamConstants.START_ELEMENT;
    }

    public String getTagName() {
        return isChildNode() || in.getEventType() == XMLStreamConstants.END_ELEMENT ? in.getLocalName() : null;
    }

    public String getAttrAsString(String name, String defaultValue) {
        String value = isChildNode() ? in.getAttributeValue(null, name) : null;
        return value == null ? defaultValue : value;
    }

    /**
     * The default when the attribute is missing or not a whole number.
     */
    public int getAttrAsInt(String name, int defaultValue) {
        String value = getAttrAsString(name, null);
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public boolean getAttrAsBoolean(String name, boolean defaultValue) {
        String value = getAttrAsString(name, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    /**
     * The current element's attributes by name, in document order.
     */
    public Map<String, String> getAttrs() {
        Map<String, String> attrs = new LinkedHashMap<String, String>();
        for (int i = 0; isChildNode() && i < in.getAttributeCount(); i++) {
            attrs.put(in.getAttributeLocalName(i), in.getAttributeValue(i));
        }
        return attrs;
    }

    /**
     * The text inside the current element ("" when it has none), read up to its end tag; null
     * when the reader does not stand on an element.
     */
    public String getElementValue() {
        if (!isChildNode()) {
            return null;
        }
        int level = depth;
        StringBuilder sb = new StringBuilder();
        while (depth >= level) {
            int event = next();
            if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA
                    || event == XMLStreamConstants.SPACE) {
                sb.append(in.getText());
            } else if (event == XMLStreamConstants.END_DOCUMENT) {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Hands each element inside the current one, in document order, to the object's readXML and
     * returns at the current element's end tag. An element the object leaves unread has its own
     * inner elements handed on too; one it reads itself, through getElementValue or a nested
     * readXMLObject, is not visited again.
     */
    public void readXMLObject(XMLable xmlable) {
        if (!isChildNode()) {
            return;
        }
        int level = depth;
        while (true) {
            int event = next();
            if (event == XMLStreamConstants.START_ELEMENT) {
                xmlable.readXML(this);
            }
            if (event == XMLStreamConstants.END_DOCUMENT || depth < level) {
                return;
            }
        }
    }

    private int next() {
        try {
            int event = in.next();
            if (event == XMLStreamConstants.START_ELEMENT) {
                depth++;
            } else if (event == XMLStreamConstants.END_ELEMENT) {
                depth--;
            }
            return event;
        } catch (XMLStreamException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
