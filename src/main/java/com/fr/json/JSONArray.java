/*
 * Extends org.json's array so that put returns this type for chaining and so that access and
 * writing fail with this package's JSONException. Arrays parsed from text go through
 * JSONUtils.Tokener, so nested objects and arrays become this package's types; getJSONObject
 * depends on this, because it accepts only com.fr.json.JSONObject elements.
 */
package com.fr.json;

import org.json.JSONTokener;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A JSON array over org.json, with the same rules as {@link JSONObject}.
 */
public class JSONArray extends org.json.JSONArray implements JSON {

    public JSONArray() {
        super();
    }

    public JSONArray(String source) throws JSONException {
        this(new JSONUtils.Tokener(source));
    }

    JSONArray(JSONTokener x) {
        super(x);
    }

    public static JSONArray create() {
        return new JSONArray();
    }

    @Override
    public JSONArray put(Object value) {
        try {
            super.put(value);
        } catch (org.json.JSONException e) {
            // wrap passes a JSONException through unchanged and wraps any other org.json failure,
            // so callers catch only one type.
            throw JSONException.wrap(e);
        }
        return this;
    }

    @Override
    public Object get(int index) throws JSONException {
        try {
            return super.get(index);
        } catch (org.json.JSONException e) {
            throw JSONException.wrap(e);
        }
    }

    /**
     * The element's text, also where the element is not a string.
     */
    @Override
    public String getString(int index) throws JSONException {
        // Goes through get, so a missing index still throws; a number element 3 gives "3".
        return get(index).toString();
    }

    @Override
    public JSONObject getJSONObject(int index) throws JSONException {
        Object value = get(index);
        // A plain org.json.JSONObject element fails here, since only this package's type passes
        // the check.
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
    }

    /**
     * The elements as they stand, in a list that cannot be changed.
     */
    public List<Object> toUnmodifiableList() {
        // The list is a copy, so later puts to this array do not show in it.
        List<Object> list = new ArrayList<Object>(length());
        for (Object value : this) {
            list.add(value);
        }
        return Collections.unmodifiableList(list);
    }

    @Override
    public Writer write(Writer writer) throws JSONException {
        try {
            return super.write(writer);
        } catch (org.json.JSONException e) {
            throw JSONException.wrap(e);
        }
    }
}
