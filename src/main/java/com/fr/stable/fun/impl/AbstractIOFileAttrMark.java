package com.fr.stable.fun.impl;

import com.fr.json.JSONObject;
import com.fr.stable.fun.IOFileAttrMark;

/**
 * Base of template attribute marks: two marks of the same tag are equal, and a mark gives the
 * web page no settings unless it says otherwise.
 */
public abstract class AbstractIOFileAttrMark implements IOFileAttrMark, Cloneable {

    @Override
    public JSONObject createJSONConfig() {
        return JSONObject.create();
    }

    @Override
    public AbstractIOFileAttrMark clone() {
        try {
            return (AbstractIOFileAttrMark) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IOFileAttrMark && xmlTag().equals(((IOFileAttrMark) o).xmlTag());
    }

    @Override
    public int hashCode() {
        return xmlTag().hashCode();
    }
}
