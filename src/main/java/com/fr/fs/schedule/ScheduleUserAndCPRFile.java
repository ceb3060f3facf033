package com.fr.fs.schedule;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Which result file (.cpr) of a run each user sees: the usercpr.xml of the run's folder, one
 * {@code <User name="" path=""/>} each.
 */
public class ScheduleUserAndCPRFile implements XMLable {

    private final Map<String, String> paths = new LinkedHashMap<String, String>();

    public boolean isEmpty() {
        return paths.isEmpty();
    }

    /**
     * The user's file, or null.
     */
    public String getPath(String userName) {
        return paths.get(userName);
    }

    public void putPath(String userName, String path) {
        paths.put(userName, path);
    }

    public void readXML(XMLableReader reader) {
        if ("User".equals(reader.getTagName())) {
            paths.put(reader.getAttrAsString("name", ""), reader.getAttrAsString("path", null));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (Map.Entry<String, String> entry : paths.entrySet()) {
            writer.startTAG("User").attr("name", entry.getKey()).attr("path", entry.getValue()).end();
        }
    }
}
