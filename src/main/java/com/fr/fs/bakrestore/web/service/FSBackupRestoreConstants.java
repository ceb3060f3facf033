package com.fr.fs.bakrestore.web.service;

/**
 * Constants of the backup modules. Backup periods and log retention are counted in days.
 */
public class FSBackupRestoreConstants {

    /**
     * Default backup period, one week.
     */
    public static final int DEFAULT_FREQUENCY = 7;

    private FSBackupRestoreConstants() {
    }

    public enum BackupFrequency {
        ONE_MONTH(30),
        THREE_MONTHS(90);

        private final int value;

        BackupFrequency(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
