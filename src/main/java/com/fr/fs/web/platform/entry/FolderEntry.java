package com.fr.fs.web.platform.entry;

import com.fr.data.dao.ObjectTableMapper;

/**
 * A folder of the platform's directory; its path is unused.
 */
public class FolderEntry extends BaseEntry {
    public static final ObjectTableMapper TABLE_MAPPER = createMapper(FolderEntry.class, "FR_T_FOLDER_ENTRY");

    @Override
    public int getEntryType() {
        return FOLDER;
    }
}
