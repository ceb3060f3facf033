package com.fr.general;

import java.util.Properties;

/**
 * The log settings: whether logs are also recorded in the log database.
 */
public class LogConfig {

    private static final String RECORD_TO_LOG_DB = "recordToLogDB";

    private boolean recordToLogDB;

    public boolean isRecordToLogDB() {
        return recordToLogDB;
    }

    public void setRecordToLogDB(boolean recordToLogDB) {
        this.recordToLogDB = recordToLogDB;
    }

    /**
     * The settings kept in props; defaults for what they lack.
     */
    public static LogConfig fromProperties(Properties props) {
        LogConfig config = new LogConfig();
        config.recordToLogDB = Boolean.parseBoolean(props.getProperty(RECORD_TO_LOG_DB));
        return config;
    }

    public Properties toProperties() {
        Properties props = new Properties();
        props.setProperty(RECORD_TO_LOG_DB, String.valueOf(recordToLogDB));
        return props;
    }
}
