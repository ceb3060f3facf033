/*
 * Lazily built singleton DAO for ReportletEntry over its mapper, with the inherited lookups by id
 * and by folder.
 */
package com.fr.fs.dao;

import com.fr.fs.schedule.entry.ReportletEntry;

import java.util.List;

/**
 * The reportlet (template) entries of the platform.
 */
public class ReportletEntryDAO extends EntryDAO<ReportletEntry> {

    private static ReportletEntryDAO instance;

    private ReportletEntryDAO() {
        super(ReportletEntry.class, ReportletEntry.TABLE_MAPPER);
    }

    public static synchronized ReportletEntryDAO getInstance() {
        if (instance == null) {
            instance = new ReportletEntryDAO();
        }
        return instance;
    }

    /**
     * Every stored reportlet entry, not limited to one folder as findByParentID is.
     */
    public List<ReportletEntry> getReports() {
        return createSession().list(ReportletEntry.class);
    }
}
