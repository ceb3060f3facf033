package com.fr.json;

public class JSONFactory {

    private JSONFactory() {
    }

    /**
     * An empty JSON object or array, as type is {@link JSON#OBJECT} or {@link JSON#ARRAY}.
     */
    public static JSON createJSON(int type) {
        return type == JSON.ARRAY ? new JSONArray() : new JSONObject();
    }
}
