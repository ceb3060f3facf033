/*
 * Writes an XML document straight to a stream, keeping a stack of open element names and a flag
 * for a start tag that is still open. The constructor writes the declaration first. Each call then
 * closes that open start tag with ">" as soon as a child element or text follows it, so attr only
 * works right after startTAG. end pops the innermost name and writes either "/>" or a full end
 * tag. The caller must close each element it opened, then flush or close.
 */
package com.fr.stable.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes XML as UTF-8: startTAG opens an element, attr adds to it until a child or text follows,
 * end closes the innermost open element. A null attribute value is left out.
 */
public class XMLPrintWriter {

    private final Writer out;
    private final Deque<String> tags = new ArrayDeque<String>();
    /**
     * Set by startTAG, and cleared once ">" or "/>" has been written. While it is true, attr may
     * still add to the tag.
     */
    private boolean startOpen;

    private XMLPrintWriter(Writer out) {
        this.out = out;
        // The declaration goes out before anything else, so every document starts with it. The
        // OutputStreamWriter may buffer it until flush or close.
        write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    }

    public static XMLPrintWriter create(OutputStream out) {
        return new XMLPrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
    }

    public XMLPrintWriter startTAG(String tag) {
        closeStart();
        write("<" + tag);
        tags.push(tag);
        startOpen = true;
        return this;
    }

    /**
     * A null value returns at once without any check. So attr(name, null) passes even outside a
     * start tag, where a non-null value throws.
     */
    public XMLPrintWriter attr(String name, String value) {
        if (value != null) {
            if (!startOpen) {
                throw new IllegalStateException("attribute " + name + " outside a start tag");
            }
            write(" " + name + "=\"" + escape(value, true) + "\"");
        }
        return this;
    }

    public XMLPrintWriter attr(String name, int value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, boolean value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter textNode(String text) {
        // This closes the start tag even when text is null. For example,
        // startTAG("a").textNode(null).end() writes "<a></a>", not "<a/>".
        closeStart();
        if (text != null) {
            write(escape(text, false));
        }
        return this;
    }

    public XMLPrintWriter end() {
        // ArrayDeque.pop throws NoSuchElementException when no element is open, so each end needs
        // a matching startTAG.
        String tag = tags.pop();
        // If nothing was written since startTAG, the element is empty. For example,
        // startTAG("a").attr("x", 1).end() gives "<a x=\"1\"/>".
        if (startOpen) {
            write("/>");
            startOpen = false;
        } else {
            write("</" + tag + ">");
        }
        return this;
    }

    public void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void close() {
        try {
            out.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void closeStart() {
        // Does nothing when no start tag is open, so it is safe to call before any write that may
        // follow one.
        if (startOpen) {
            write(">");
            startOpen = false;
        }
    }

    private void write(String s) {
        try {
            out.write(s);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Characters XML cannot hold are dropped; carriage returns, and in attributes
     * line feeds and tabs, are kept as character references so that they read back unchanged.
     */
    private static String escape(String s, boolean inAttr) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') {
                sb.append("&amp;");
            } else if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else if (inAttr && c == '"') {
                sb.append("&quot;");
            } else if (c == '\r' || inAttr && (c == '\n' || c == '\t')) {
                sb.append("&#").append((int) c).append(';');
            } else if (c >= ' ' || c == '\n' || c == '\r' || c == '\t') {
                if (c != 0xFFFE && c != 0xFFFF) {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }
}
