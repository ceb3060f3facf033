package com.fr.base;

import com.fr.web.FRServer;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills ${name} placeholders of a text. Besides the given values, ${servletURL} is the path of the
 * platform's servlet and ${serverURL} the root of the server that the browser is on (empty, so
 * that the URL stays relative to that host); an unknown name gives "".
 */
public class TemplateUtils {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)\\}");

    private TemplateUtils() {
    }

    public static String render(String tpl) {
        return renderParameter4Tpl(tpl, new HashMap<String, Object>());
    }

    public static String renderParameter4Tpl(String tpl, Map<String, Object> parameters) {
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("servletURL", FRServer.CONTEXT_PATH + FRServer.SERVLET_PATH);
        values.put("serverURL", "");
        values.putAll(parameters);
        Matcher m = PLACEHOLDER.matcher(tpl);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Object value = values.get(m.group(1).trim());
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : String.valueOf(value)));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
