package com.fr.fs.base;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The rules of the class-path style sheets that mails inline, read once each.
 */
public class FSEmailCssHolder {
    private static final FSEmailCssHolder INSTANCE = new FSEmailCssHolder();

    private final Map<String, Map<String, String>> sheets = new ConcurrentHashMap<String, Map<String, String>>();

    public static FSEmailCssHolder getInstance() {
        return INSTANCE;
    }

    /**
     * The rules of the style sheet by selector: ".a, .b{x:1}" gives ".a" to ".a{x:1}" and ".b" to
     * ".b{x:1}". A missing sheet has none.
     */
    public Map<String, String> getCssMap(String resource) {
        return sheets.computeIfAbsent(resource, FSEmailCssHolder::read);
    }

    private static Map<String, String> read(String resource) {
        Map<String, String> map = new HashMap<String, String>();
        String css;
        try (InputStream in = FSEmailCssHolder.class.getResourceAsStream(resource)) {
            if (in == null) {
                return map;
            }
            css = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?s)/\\*.*?\\*/", "");
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + resource, e);
        }
        for (String rule : css.split("}")) {
            int open = rule.indexOf('{');
            if (open < 0) {
                continue;
            }
            String body = rule.substring(open).trim() + "}";
            for (String selector : rule.substring(0, open).split(",")) {
                if (!selector.trim().isEmpty()) {
                    map.put(selector.trim(), selector.trim() + body);
                }
            }
        }
        return map;
    }
}
