package com.fr.json;

/**
 * A JSON text that cannot be read, or a value that is missing or of the wrong kind.
 */
public class JSONException extends org.json.JSONException {

    public JSONException(String message) {
        super(message);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }

    static JSONException wrap(org.json.JSONException e) {
        return e instanceof JSONException ? (JSONException) e : new JSONException(e.getMessage(), e);
    }
}
