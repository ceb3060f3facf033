package com.fr.fs.schedule.entry;

import com.fr.data.dao.ObjectTableMapper;
import com.fr.fs.web.platform.entry.BaseEntry;

/**
 * A template of the platform's directory; its path is the template's path under reportlets.
 */
public class ReportletEntry extends BaseEntry {
    public static final ObjectTableMapper TABLE_MAPPER = createMapper(ReportletEntry.class, "FR_T_REPORTLETENTRY");

    @Override
    public int getEntryType() {
        return REPORTLET;
    }
}
