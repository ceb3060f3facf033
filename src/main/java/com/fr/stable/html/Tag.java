package com.fr.stable.html;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * An HTML element with its CSS classes and child elements, written out as markup.
 */
public class Tag {

    private final String name;
    private final List<String> classList = new ArrayList<String>();
    private List<Tag> subHtmlList;

    public Tag(String name) {
        this.name = name;
    }

    /**
     * Appends a child and returns this tag.
     */
    public Tag sub(Tag tag) {
        if (subHtmlList == null) {
            subHtmlList = new ArrayList<Tag>();
        }
        subHtmlList.add(tag);
        return this;
    }

    /**
     * The children, in order; null while there is none.
     */
    public List<Tag> getSubHtmlList() {
        return subHtmlList;
    }

    public List<String> getClassList() {
        return classList;
    }

    public void writeHtml(PrintWriter writer) {
        writeBegin(writer);
        if (subHtmlList != null) {
            for (Tag tag : subHtmlList) {
                tag.writeHtml(writer);
            }
        }
        writeEnd(writer);
    }

    public void writeBegin(PrintWriter writer) {
        writer.write("<" + name);
        if (!classList.isEmpty()) {
            writer.write(" class=\"" + String.join(" ", classList) + "\"");
        }
        writer.write(">");
    }

    public void writeEnd(PrintWriter writer) {
        writer.write("</" + name + ">");
    }

    /**
     * The element's markup, as writeHtml writes it.
     */
    @Override
    public String toString() {
        StringWriter out = new StringWriter();
        writeHtml(new PrintWriter(out));
        return out.toString();
    }
}
