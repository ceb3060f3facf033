/*
 * Lazily built singleton DAO for FileEntry over the entry's own mapper; the synchronized
 * getInstance builds it, and so checks its table, once.
 */
package com.fr.fs.dao;

import com.fr.fs.web.platform.entry.FileEntry;

/**
 * The file entries of the platform.
 */
public class FileEntryDAO extends EntryDAO<FileEntry> {

    private static FileEntryDAO instance;

    private FileEntryDAO() {
        super(FileEntry.class, FileEntry.TABLE_MAPPER);
    }

    public static synchronized FileEntryDAO getInstance() {
        if (instance == null) {
            instance = new FileEntryDAO();
        }
        return instance;
    }
}
