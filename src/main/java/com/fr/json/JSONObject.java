/*
 * Extends org.json's object so that every put returns this type for chaining, get and write fail
 * with this package's JSONException, and text is parsed through JSONUtils.Tokener, which makes
 * nested values come out as this package's types. Each typed put overload boxes its value and goes
 * through put(String, Object), so failures are wrapped in one place. optJSONObject and
 * optJSONArray return null for anything that is not this package's type.
 */
package com.fr.json;

import org.json.JSONTokener;

import java.io.Writer;
import java.util.Collection;
import java.util.Map;

/**
 * A JSON object over org.json: put returns this type for chains, nested objects and arrays read
 * from text are of this package's types, and failures are {@link JSONException}s.
 */
public class JSONObject extends org.json.JSONObject implements JSON {

    public JSONObject() {
        super();
    }

    public JSONObject(String source) throws JSONException {
        // Parsing through the Tokener makes nested objects and arrays inside the text come out as
        // com.fr.json types.
        this(new JSONUtils.Tokener(source));
    }

    JSONObject(JSONTokener x) {
        super(x);
    }

    public static JSONObject create() {
        return new JSONObject();
    }

    @Override
    public JSONObject put(String key, Object value) throws JSONException {
        try {
            // A failure from org.json, such as a non-finite number, is rethrown as this package's
            // JSONException.
            super.put(key, value);
        } catch (org.json.JSONException e) {
            throw JSONException.wrap(e);
        }
        return this;
    }

    @Override
    public JSONObject put(String key, boolean value) throws JSONException {
        // The value is boxed to a Boolean and handled by put(String, Object), which is also what
        // the other typed overloads below do.
        return put(key, (Object) value);
    }

    @Override
    public JSONObject put(String key, int value) throws JSONException {
        return put(key, (Object) value);
    }

    @Override
    public JSONObject put(String key, long value) throws JSONException {
        return put(key, (Object) value);
    }

    @Override
    public JSONObject put(String key, double value) throws JSONException {
        return put(key, (Object) value);
    }

    @Override
    public JSONObject put(String key, Collection<?> value) throws JSONException {
        return put(key, (Object) value);
    }

    @Override
    public JSONObject put(String key, Map<?, ?> value) throws JSONException {
        return put(key, (Object) value);
    }

    @Override
    public Object get(String key) throws JSONException {
        try {
            return super.get(key);
        } catch (org.json.JSONException e) {
            throw JSONException.wrap(e);
        }
    }

    /**
     * The value's text, also where the value is not a string (an object gives its JSON text).
     */
    @Override
    public String getString(String key) throws JSONException {
        // A missing key throws from get; a number 5 gives "5", and a nested object gives its JSON
        // text.
        return get(key).toString();
    }

    @Override
    public JSONObject optJSONObject(String key) {
        Object value = opt(key);
        // A missing key, a plain org.json object or any other value gives null.
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    @Override
    public JSONArray optJSONArray(String key) {
        Object value = opt(key);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    @Override
    public Writer write(Writer writer) throws JSONException {
        try {
            // The wrap turns a writer failure into this package's exception type.
            return super.write(writer);
        } catch (org.json.JSONException e) {
            throw JSONException.wrap(e);
        }
    }
}
