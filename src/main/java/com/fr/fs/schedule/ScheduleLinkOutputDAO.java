/*
 * Eager singleton that reads ScheduleLinkOutput rows through sessions from ScheduleUtils, one
 * session per call.
 */
package com.fr.fs.schedule;

import com.fr.schedule.util.ScheduleUtils;

import java.util.List;

/**
 * The links between scheduled outputs and file entries.
 */
public class ScheduleLinkOutputDAO {

    private static final ScheduleLinkOutputDAO INSTANCE = new ScheduleLinkOutputDAO();

    private ScheduleLinkOutputDAO() {
    }

    public static ScheduleLinkOutputDAO getInstance() {
        return INSTANCE;
    }

    /**
     * The link of the file entry, or null.
     */
    public ScheduleLinkOutput findByFileEntryId(long fileEntryId) {
        // Takes the first listed link; a file entry with no link gives null rather than an empty
        // result.
        List<ScheduleLinkOutput> list = ScheduleUtils.createSession().listByFieldValue(ScheduleLinkOutput.class, "fileEntryId", fileEntryId, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * One output may link to several file entries, so all matching links come back.
     */
    public List<ScheduleLinkOutput> findByOutputId(long outputId) {
        return ScheduleUtils.createSession().listByFieldValue(ScheduleLinkOutput.class, "outputId", outputId);
    }
}
