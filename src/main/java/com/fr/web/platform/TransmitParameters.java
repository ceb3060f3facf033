package com.fr.web.platform;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters a process step hands to its report, in order, each as {"name":..,"value":..}.
 */
public class TransmitParameters {

    public static final String NAME = "name";
    public static final String VALUE = "value";

    private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();

    /**
     * Null gives null, so that a control without parameters writes none back.
     */
    public static TransmitParameters parseJSON(JSONArray ja) throws JSONException {
        if (ja == null) {
            return null;
        }
        TransmitParameters result = new TransmitParameters();
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = ja.getJSONObject(i);
            result.parameters.put(jo.getString(NAME), jo.opt(VALUE));
        }
        return result;
    }

    public JSONArray createJSON() throws JSONException {
        JSONArray ja = new JSONArray();
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            JSONObject jo = new JSONObject();
            jo.put(NAME, entry.getKey());
            jo.put(VALUE, entry.getValue());
            ja.put(jo);
        }
        return ja;
    }
}
