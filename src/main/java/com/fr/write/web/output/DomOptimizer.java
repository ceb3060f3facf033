/*
 * Keeps a JSON object of string config entries and hands it out as text, either returned or
 * written to a PrintWriter; setJsJson replaces the object, so later puts and removes act on the
 * new one.
 */
package com.fr.write.web.output;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.log.FineLoggerFactory;

import java.io.PrintWriter;

public class DomOptimizer {
    private JSONObject jsJson = JSONObject.create();

    public String getJs() {
        return jsJson.toString();
    }

    public void writeJS(PrintWriter writer) {
        try {
            // Write errors are dropped silently here, unlike putConfig, which logs its failures.
            jsJson.write(writer);
        } catch (JSONException e) {
            // do nothing
        }
    }

    public void setJsJson(JSONObject jsJson) {
        this.jsJson = jsJson;
    }

    public void putConfig(String key, String value) {
        try {
            jsJson.put(key, value);
        } catch (JSONException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    public void removeConfig(String key) {
        jsJson.remove(key);
    }
}
