package com.fr.json;

import com.fr.stable.StringUtils;
import org.json.JSONTokener;

public class JSONUtils {

    private JSONUtils() {
    }

    /**
     * Reads a JSON text: objects and arrays, nested ones too, come back as this package's types.
     * A blank text or "null" gives null.
     */
    public static Object jsonDecode(String text) throws JSONException {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        Object value = new Tokener(text).nextValue();
        return value == JSONObject.NULL ? null : value;
    }

    /**
     * Builds nested objects and arrays as this package's types and reports syntax errors as
     * {@link JSONException}.
     */
    static class Tokener extends JSONTokener {

        Tokener(String text) {
            super(text);
        }

        @Override
        public Object nextValue() {
            char c = nextClean();
            back();
            if (c == '{') {
                return new JSONObject(this);
            }
            if (c == '[') {
                return new JSONArray(this);
            }
            return super.nextValue();
        }

        @Override
        public JSONException syntaxError(String message) {
            return new JSONException(super.syntaxError(message).getMessage());
        }

        @Override
        public JSONException syntaxError(String message, Throwable cause) {
            return new JSONException(super.syntaxError(message).getMessage(), cause);
        }
    }
}
