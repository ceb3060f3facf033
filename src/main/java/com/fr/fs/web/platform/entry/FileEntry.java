package com.fr.fs.web.platform.entry;

import com.fr.data.dao.ObjectTableMapper;

/**
 * A file of the platform's directory, such as a schedule's output, by its path.
 */
public class FileEntry extends BaseEntry {
    public static final ObjectTableMapper TABLE_MAPPER = createMapper(FileEntry.class, "FR_T_FILE_ENTRY");

    @Override
    public int getEntryType() {
        return FILE;
    }
}
