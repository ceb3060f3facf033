/*
 * Data-free marker under the tag MobileOnlyTemplateAttrMark. Its readXML and writeXML are empty,
 * so its own writeXML emits nothing. equals also requires the other object to be an instance of
 * this class, and hashCode is the superclass hash times 43 plus 1.
 */
package com.fr.base.iofile.attr;

import com.fr.stable.fun.impl.AbstractIOFileAttrMark;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class MobileOnlyTemplateAttrMark extends AbstractIOFileAttrMark {

    public static final String XML_TAG = "MobileOnlyTemplateAttrMark";

    public String xmlTag() {
        return XML_TAG;
    }

    @Override
    public void readXML(XMLableReader reader) {
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
    }

    @Override
    public AbstractIOFileAttrMark clone() {
        return super.clone();
    }

    @Override
    public int hashCode() {
        final int prime = 43;
        return prime * super.hashCode() + 1;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MobileOnlyTemplateAttrMark && super.equals(o);
    }
}
