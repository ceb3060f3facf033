package com.fr.stable.fun;

import com.fr.json.JSONObject;
import com.fr.stable.xml.XMLable;

/**
 * An extra attribute of a template file, stored in the file under its own tag.
 */
public interface IOFileAttrMark extends XMLable {

    String xmlTag();

    /**
     * The attribute's settings for the web page.
     */
    JSONObject createJSONConfig();

    IOFileAttrMark clone();
}
