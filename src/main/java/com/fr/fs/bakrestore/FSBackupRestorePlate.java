/*
 * Registers the backup-and-restore plate's web resources and service, and, when the workspace is
 * not a WAR deployment, prepares backup configuration and timers as soon as the class is loaded.
 * The static initializer writes a default or repaired configuration, starts the module timers, and
 * hooks both JVM shutdown and servlet stop. Each of those stops the timers and then applies any
 * files staged in the shared restoringFiles array. Staged files are copied into the workspace
 * folder and then deleted, with the log database shut down first. The array is cleared once
 * applied, so a later stop path finds nothing to do.
 */
package com.fr.fs.bakrestore;

import com.fr.data.impl.Connection;
import com.fr.fs.DefaultPlate;
import com.fr.fs.bakrestore.web.service.FSBackupRestoreConstants;
import com.fr.fs.bakrestore.web.service.FSBackupRestoreService;
import com.fr.fs.bakrestore.web.service.module.ConfigModule;
import com.fr.fs.bakrestore.web.service.module.JarModule;
import com.fr.fs.bakrestore.web.service.module.LogModule;
import com.fr.fs.bakrestore.web.service.module.PluginModule;
import com.fr.fs.bakrestore.web.service.module.TemplateModule;
import com.fr.fs.bakrestore.web.service.module.WholeModule;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreBasicConfig;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreManagerProvider;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreXMLFileManager;
import com.fr.fs.base.entity.PlatformManageModule;
import com.fr.general.ComparatorUtils;
import com.fr.general.IOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.record.DBRecordXManager;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.Service;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.IOException;
import java.sql.Statement;

public class FSBackupRestorePlate extends DefaultPlate {
    /**
     * Files waiting to be copied into the workspace on the next stop. It starts empty and is reset
     * to empty after each restore, so a non-empty value means a restore is pending.
     */
    private static File[] restoringFiles = new File[0];

    /**
     * Classpath paths of the scripts the web client loads for this plate; the stylesheet below is
     * returned the same way.
     */
    public String[] getPlateJavaScriptFiles4WebClient() {
        return new String[]{"/com/fr/fs/bakrestore/web/js/fs_pathtree.js", "/com/fr/fs/bakrestore/web/js/fs_bakrestore.js"};
    }

    public String[] getPlateStyleFiles4WebClient() {
        return new String[]{"/com/fr/fs/bakrestore/web/css/fs_bakrestore.css"};
    }

    public PlatformManageModule[] supportPlatformManageModules() {
        return new PlatformManageModule[0];
    }

    public Service[] service4Register() {
        return new Service[]{new FSBackupRestoreService()};
    }

    public boolean needPrivilege() {
        return false;
    }

    /**
     * Ensures a usable global backup configuration exists and saves it. With no config or a blank
     * path, it builds a default config and registers six modules that all share it, each keyed by
     * its own module name. With a config whose resolved path is missing on disk, only the path is
     * reset to the default. writeResource runs in every case, so an unchanged config is rewritten
     * too.
     */
    public static void generateBakRestoreXMLFile() {
        FSBakRestoreManagerProvider manager = FSBakRestoreXMLFileManager.getInstance();
        FSBakRestoreBasicConfig globalConfig = manager.getGlobalConfig();
        if (globalConfig == null || StringUtils.isBlank(globalConfig.getGlobalBackupPath())) {
            String filePath = "${WEB_REPORT}" + File.separator + "bakup";
            FSBakRestoreBasicConfig conf = new FSBakRestoreBasicConfig(filePath, FSBackupRestoreConstants.DEFAULT_FREQUENCY, 1024, 5, 1);
            JarModule jarModule = new JarModule(conf);

            PluginModule pluginModule = new PluginModule(conf);
            LogModule logModule = new LogModule(conf);
            ConfigModule configModule = new ConfigModule(conf);
            TemplateModule templateModule = new TemplateModule(conf);
            WholeModule wholeModule = new WholeModule(conf);
            manager.setModule(jarModule.getModuleName(), jarModule);

            manager.setModule(pluginModule.getModuleName(), pluginModule);
            manager.setModule(logModule.getModuleName(), logModule);
            manager.setModule(configModule.getModuleName(), configModule);
            manager.setModule(templateModule.getModuleName(), templateModule);
            manager.setModule(wholeModule.getModuleName(), wholeModule);
            manager.setGlobalConfig(conf);
        } else if (!new File(globalConfig.getParsedGlobalBackupPath()).exists()) {
            globalConfig.setGlobalBackupPath("${WEB_REPORT}" + File.separator + "bakup");
            manager.setGlobalConfig(globalConfig);
        }
        manager.writeResource();
    }

    public static File[] getRestoringFiles() {
        return restoringFiles;
    }

    /**
     * Replaces the pending array outright, so passing an empty array cancels a pending restore.
     * The array is applied only by the two stop paths in the static block.
     */
    public static void setRestoringFiles(File[] restoringFiles) {
        FSBackupRestorePlate.restoringFiles = restoringFiles;
    }

    /**
     * Copies each staged entry into the workspace folder and removes it. An entry named logdb
     * first gets a shutdown statement on the record database's connection. If opening that
     * connection or running the statement fails, the entry is deleted without being copied and the
     * loop moves on. When no record database is configured, the entry is copied like any other.
     */
    private static void restoreFiles() {
        String fineReportPath = WorkContext.getCurrent().getPath();
        for (File restoredFile : restoringFiles) {
            if (ComparatorUtils.equals("logdb", restoredFile.getName())) {
                Connection database = DBRecordXManager.getDB();
                if (database != null) {
                    try (java.sql.Connection conn = database.createConnection(); Statement stmt = conn.createStatement()) {
                        stmt.execute("shutdown");
                    } catch (Exception e) {
                        deleteDirectory(restoredFile);
                        continue;
                    }
                }
            }
            // The workspace folder is the copy target and the staged entry is the source; the
            // entry is deleted afterwards whether or not the copy ran.
            moveDirectory(new File(fineReportPath), restoredFile);
        }
    }

    /**
     * Deletes depth-first: each child's contents go before the child, so a directory is empty when
     * its own delete runs. File.delete reports failure only by returning false, which is ignored
     * here; only thrown exceptions are logged.
     */
    private static void deleteDirectory(File source) {
        try {
            if (source.isDirectory()) {
                File[] children = source.listFiles();
                if (children != null) {
                    for (File child : children) {
                        deleteDirectory(child);
                        child.delete();
                    }
                }
            } else {
                source.delete();
            }
            source.delete();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    private static void moveDirectory(File targetFile, File newFile) {
        try {
            // Copies only from an existing source into an existing directory; otherwise it just
            // deletes the source. If the copy throws, the delete is skipped and the source stays
            // in place.
            if (targetFile.exists() && newFile.exists() && targetFile.isDirectory()) {
                IOUtils.copy(newFile, targetFile);
            }
            deleteDirectory(newFile);
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

    }

    static {
        // Runs once, when the class is loaded. WAR deployments get none of this: no config file,
        // no timers and no stop handling.
        if (!WorkContext.getCurrent().isWarDeploy()) {
            generateBakRestoreXMLFile();
            FSBakRestoreXMLFileManager.getInstance().startAllTimers();
            // Timers are shut down before the restore so no scheduled backup starts while files
            // are being replaced. The servlet stop listener below repeats the same steps, and
            // whichever path runs first clears the array.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    try {
                        FSBakRestoreXMLFileManager.getInstance().shutdownAllTimers();
                        if (ArrayUtils.isNotEmpty(getRestoringFiles())) {
                            FSBackupRestorePlate.restoreFiles();
                            restoringFiles = new File[0];
                        }
                    } catch (Exception e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    }

                }
            });
            ServletContext.addServletContextListener(new ServletContextAdapter() {
                public void onServletStop() {
                    try {
                        FSBakRestoreXMLFileManager.getInstance().shutdownAllTimers();
                        if (ArrayUtils.isNotEmpty(getRestoringFiles())) {
                            FSBackupRestorePlate.restoreFiles();
                            restoringFiles = new File[0];
                        }
                    } catch (Exception e) {
                        FineLoggerFactory.getLogger().error(e.getMessage(), e);
                    }

                }
            });
        }

    }
}
