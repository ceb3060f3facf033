/*
 * Attribute mark holding one boolean, written as the isShared attribute of a SharableAttrMark
 * element.
 */
package com.fr.base.iofile.attr;

import com.fr.general.ComparatorUtils;
import com.fr.stable.fun.impl.AbstractIOFileAttrMark;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class SharableAttrMark extends AbstractIOFileAttrMark {
    public static final String XML_TAG = "SharableAttrMark";

    /**
     * Public and mutable, and read by equals and hashCode, so changing it changes equality.
     */
    public boolean shared;

    public SharableAttrMark() {

    }

    public SharableAttrMark(boolean shared) {
        this.shared = shared;
    }

    @Override
    public String xmlTag() {
        return XML_TAG;
    }

    @Override
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals(XML_TAG)) {
                // Set only when the node is this mark's own element. A missing attribute reads as
                // false.
                shared = reader.getAttrAsBoolean("isShared", false);
            }
        }
    }
    @Override
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.attr("isShared", shared);
        writer.end();
    }

    @Override
    public SharableAttrMark clone() {
        // The flag is copied explicitly after super.clone, whatever super.clone copies.
        SharableAttrMark mark = (SharableAttrMark)super.clone();
        mark.shared = this.shared;
        return mark;
    }

    public boolean equals(Object obj) {
        // Equal only when the other object is a SharableAttrMark, the superclass check passes and
        // the shared flags match. hashCode mixes in the same flag to stay consistent with this.
        if (obj instanceof SharableAttrMark && super.equals(obj) && this.shared == ((SharableAttrMark) obj).shared) {
            if (ComparatorUtils.equals(XML_TAG, XML_TAG)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (shared ? 1 : 0);
    }

}
