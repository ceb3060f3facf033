/*
 * Servlet helpers: parameters are read by name with a fallback that ignores case, then parsed with
 * defaults, and answers are written as HTML, JSON or a filled template. Every write goes through
 * printAndClose, which closes the writer, so a response takes one write only; the later ones are
 * lost.
 */
package com.fr.web.utils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reading request parameters and writing answers.
 */
public class WebUtils {

    private static final String CONTENT_TYPE_HTML = "text/html;charset=UTF-8";
    private static final String CONTENT_TYPE_JSON = "application/json;charset=UTF-8";

    private WebUtils() {
    }

    /**
     * The parameter of that name; where the request has none, one whose name differs only in case.
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        String value = req.getParameter(name);
        if (value != null) {
            return value;
        }
        // Only reached without an exact match: the first name in the request's enumeration order
        // that equals name ignoring case wins, e.g. "taskId" finds "TASKID".
        Enumeration<String> names = req.getParameterNames();
        while (names.hasMoreElements()) {
            String other = names.nextElement();
            if (other.equalsIgnoreCase(name)) {
                return req.getParameter(other);
            }
        }
        return null;
    }

    public static boolean getHTTPRequestBoolParameter(HttpServletRequest req, String name) {
        // A missing parameter gives false because Boolean.parseBoolean(null) is false; only
        // "true", in any case, gives true.
        return Boolean.parseBoolean(getHTTPRequestParameter(req, name));
    }

    public static int getHTTPRequestIntParameter(HttpServletRequest req, String name) {
        // -1 stands for a parameter that is missing or no number.
        return getHTTPRequestIntParameter(req, name, -1);
    }

    /**
     * The parameter as a whole number; the default where it is missing or no number.
     */
    public static int getHTTPRequestIntParameter(HttpServletRequest req, String name, int defaultValue) {
        String value = getHTTPRequestParameter(req, name);
        if (value == null) {
            return defaultValue;
        }
        try {
            // trim lets " 12 " give 12; a value beyond int range such as "3000000000" throws
            // NumberFormatException and so gives the default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static Map<String, Object> parameters4SessionIDInfor(HttpServletRequest req) {
        Map<String, Object> map = new HashMap<String, Object>();
        Enumeration<String> names = req.getParameterNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            // A name given more than once keeps only the value getParameter returns, the first
            // one; the others are dropped.
            map.put(name, req.getParameter(name));
        }
        return map;
    }

    /**
     * A value as JSON can hold it: numbers, booleans and text as they are, nothing as "", the rest as its text.
     */
    public static Object object2JSONable(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof String) {
            return value;
        }
        return value.toString();
    }

    public static Locale getLocale(HttpServletRequest req) {
        return req.getLocale();
    }

    public static String createServletURL(HttpServletRequest req) {
        return req.getContextPath() + req.getServletPath();
    }

    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
        // HTML only where no type was set, so the JSON type that printAsJSON sets beforehand is
        // kept.
        if (res.getContentType() == null) {
            res.setContentType(CONTENT_TYPE_HTML);
        }
        // Set before getWriter is called, since the servlet API ignores a character encoding set
        // after the writer is taken.
        res.setCharacterEncoding("UTF-8");
        return res.getWriter();
    }

    public static void printAsString(HttpServletResponse res, String text) throws IOException {
        printAndClose(createPrintWriter(res), text);
    }

    public static void printAsJSON(HttpServletResponse res, Object json) throws IOException {
        // Set before printAsString so that createPrintWriter leaves it; a null json is written as
        // the text "null".
        res.setContentType(CONTENT_TYPE_JSON);
        printAsString(res, String.valueOf(json));
    }

    public static void flushSuccessMessage(HttpServletRequest req, HttpServletResponse res, PrintWriter writer,
                                           Object json) {
        // req and res are not read here; the given writer is closed after this one write.
        printAndClose(writer, json);
    }

    public static void flushSuccessMessageAutoClose(HttpServletRequest req, HttpServletResponse res, Object json)
            throws IOException {
        printAndClose(createPrintWriter(res), json);
    }

    /**
     * Writes the extra fields with errorCode and errorMsg beside them.
     */
    public static void flushFailureMessage(HttpServletRequest req, PrintWriter writer, int errorCode,
                                           String errorMsg, Object extra) {
        // extra is parsed again from its text, so it has to print as a JSON object or the
        // constructor throws; an errorCode or errorMsg key in extra is overwritten.
        org.json.JSONObject jo = extra == null ? new org.json.JSONObject() : new org.json.JSONObject(extra.toString());
        jo.put("errorCode", errorCode);
        jo.put("errorMsg", errorMsg);
        printAndClose(writer, jo);
    }

    private static void printAndClose(PrintWriter writer, Object value) {
        // Flushed before closing; after close the writer drops any further output.
        writer.print(String.valueOf(value));
        writer.flush();
        writer.close();
    }

    /**
     * Writes a template of the class path, each ${name} replaced by the map's value.
     */
    public static void writeOutTemplate(String resource, HttpServletResponse res, Map map) throws IOException {
        String text;
        // Resolved relative to this class: a name without a leading slash is looked up in this
        // class's package, one with a slash from the root of the class path.
        try (InputStream in = WebUtils.class.getResourceAsStream(resource)) {
            if (in == null) {
                throw new IOException("No template " + resource);
            }
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Entries replace in map order on text that has already been changed, so a value that
        // holds ${other} can be replaced again by a later entry; a placeholder with no key stays
        // as it is.
        for (Object entry : map.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            text = text.replace("${" + e.getKey() + "}", String.valueOf(e.getValue()));
        }
        // HTML always, even when a content type was set on res before.
        res.setContentType(CONTENT_TYPE_HTML);
        printAsString(res, text);
    }
}
