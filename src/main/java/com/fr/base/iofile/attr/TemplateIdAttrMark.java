/*
 * Attribute mark carrying a template id string, written as the TemplateId attribute of a
 * TemplateIdAttMark element. readXML replaces the id only when it meets that element, and uses the
 * empty string when the attribute is missing.
 */
package com.fr.base.iofile.attr;

import com.fr.stable.fun.impl.AbstractIOFileAttrMark;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

public class TemplateIdAttrMark extends AbstractIOFileAttrMark {
    public static final String XML_TAG = "TemplateIdAttMark";

    private String templateId;

    public TemplateIdAttrMark(String creator) {
        this.templateId = creator;
    }

    public String xmlTag() {
        return XML_TAG;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals(XML_TAG)) {
                templateId = reader.getAttrAsString("TemplateId", "");
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writer.attr("TemplateId", templateId);
        writer.end();
    }

    public String getTemplateId() {
        return templateId;
    }
}
