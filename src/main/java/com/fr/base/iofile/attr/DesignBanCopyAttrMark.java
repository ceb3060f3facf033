/*
 * Data-free marker stored as an empty DesignCopyBanAttrMark element, so only its presence in a
 * template carries meaning. readXML reads nothing beyond the tag name.
 */
package com.fr.base.iofile.attr;

import com.fr.stable.fun.impl.AbstractIOFileAttrMark;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 不允许复制模板到Designer
 */
public class DesignBanCopyAttrMark extends AbstractIOFileAttrMark {

    public static final String XML_TAG = "DesignCopyBanAttrMark";

    public String xmlTag() {
        return XML_TAG;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            reader.getTagName();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.end();
    }

}
