package com.fr.workspace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The work folder of the platform: the system property fr.work, by default the folder
 * webroot/WEB-INF under the working directory. Templates live in its "reportlets" folder, settings in "resources".
 */
public class WorkContext {

    private static final WorkContext CURRENT = new WorkContext();

    private WorkContext() {
    }

    public static WorkContext getCurrent() {
        return CURRENT;
    }

    /**
     * The absolute path of the work folder, which is created if missing.
     */
    public String getPath() {
        File dir = new File(System.getProperty("fr.work", "webroot" + File.separator + "WEB-INF")).getAbsoluteFile();
        dir.mkdirs();
        return dir.getPath();
    }

    /**
     * The platform runs from its own embedded server, never from a packed war.
     */
    public boolean isWarDeploy() {
        return false;
    }

    /**
     * The settings kept in resources/NAME.properties of the work folder; empty when there is none.
     */
    public synchronized Properties readSettings(String name) {
        Properties props = new Properties();
        File file = settingsFile(name);
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
        return props;
    }

    public synchronized void writeSettings(String name, Properties props) {
        File file = settingsFile(name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            props.store(out, null);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file, e);
        }
    }

    private File settingsFile(String name) {
        return new File(new File(getPath(), "resources"), name + ".properties");
    }
}
