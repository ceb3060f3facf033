package com.fr.fs.web.platform.entry;

import com.fr.data.dao.ObjectTableMapper;

/**
 * A web page of the platform's directory; its path is the URL.
 */
public class URLEntry extends BaseEntry {
    public static final ObjectTableMapper TABLE_MAPPER = createMapper(URLEntry.class, "FR_T_URL_ENTRY");

    @Override
    public int getEntryType() {
        return URL;
    }
}
