/*
 * Holds one FR_PHISTRECORD row as three strings fixed at construction. The nested Columns enum
 * pairs each of these fields with its column name and java.sql.Types code, and leaves out logtime.
 */
package com.fr.record;

import java.sql.Types;

/**
 * One run of a template with a group of parameters, a row of FR_PHISTRECORD.
 */
public class ParamsExeRecord {

    /**
     * The columns of FR_PHISTRECORD besides logtime.
     */
    public enum Columns {
        /**
         * These names match columns that DBRecordXManager creates in FR_PHISTRECORD, where
         * TEMPLATEID and USERNAME are VARCHAR(255) and PGROUP is LONGVARCHAR.
         */
        TEMPLATEID("templateid", Types.VARCHAR),
        USERNAME("username", Types.VARCHAR),
        PGROUP("pgroup", Types.LONGVARCHAR);

        private final String name;
        private final int type;

        Columns(String name, int type) {
            this.name = name;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }
    }

    private final String templateId;
    private final String username;
    private final String pgroup;

    public ParamsExeRecord(String templateId, String username, String pgroup) {
        this.templateId = templateId;
        this.username = username;
        this.pgroup = pgroup;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getUsername() {
        return username;
    }

    public String getPgroup() {
        return pgroup;
    }
}
