package com.fr.general;

import com.fr.stable.StableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The log settings: whether logs are also recorded in the log database. Kept as a properties file.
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
     * The settings stored in file; defaults where the file does not exist.
     */
    public static LogConfig read(File file) throws IOException {
        LogConfig config = new LogConfig();
        if (file.isFile()) {
            Properties props = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            }
            config.recordToLogDB = Boolean.parseBoolean(props.getProperty(RECORD_TO_LOG_DB));
        }
        return config;
    }

    public void write(File file) throws IOException {
        Properties props = new Properties();
        props.setProperty(RECORD_TO_LOG_DB, String.valueOf(recordToLogDB));
        File dir = file.getAbsoluteFile().getParentFile();
        if (!StableUtils.mkdirs(dir)) {
            throw new IOException("cannot create " + dir);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, null);
        }
    }
}
