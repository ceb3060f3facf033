/*
 * Backs up and restores plugins through the PluginManager controller, keeping copies in
 * plugins_bakup under the global backup path. The overridden backup ignores its source argument:
 * it creates the destination and asks the controller to write the backup there, so manual and
 * automatic runs differ only in how the destination is named. Automatic runs first compare the
 * controller's calculated backup size with the capacity limit. Restore has the controller restore
 * from the backup folder, reloads plugins, then passes that folder to deleteDirectory.
 */
package com.fr.fs.bakrestore.web.service.module;

import com.fr.fs.bakrestore.web.service.FSBackupRestoreModule;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreBasicConfig;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreModuleConfig;
import com.fr.general.DateUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.manage.PluginManager;
import com.fr.stable.StableUtils;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

public class PluginModule extends FSBackupRestoreModule {

    public PluginModule() {
        super();
    }

    public PluginModule(FSBakRestoreBasicConfig globalConfig, FSBakRestoreModuleConfig moduleConfig) {
        super(globalConfig, moduleConfig);
    }

    public PluginModule(FSBakRestoreBasicConfig globalConfig) {
        super(globalConfig);
    }

    @Override
    public String getModuleName() {
        return "PluginModule";
    }

    @Override
    public void autoBackup() {
        // The size comes from the controller rather than a folder scan, matching backup, which
        // also leaves the content to the controller.
        double srcSize = PluginManager.getController().calculateBackupSize();
        // The limit is the global capacity when the module uses global settings, otherwise its
        // own.
        double max = getModuleConfig().isUsingGlobal() ? getGlobalConfig().getBackupMaxCapacity() : getModuleConfig().getBackupMaxCapacity();
        if (srcSize > max) {
            FineLoggerFactory.getLogger().error("A single backup exceeds the maximum capacity limit.");
            return;
        }
        String dest = StableUtils.pathJoin(new String[]{getGlobalConfig().getParsedGlobalBackupPath(),
                getBackupFolderName(), "autobackup", DateUtils.getDate2Str("yyyy.MM.dd HH.mm.ss", getModuleConfig().getNextStartDate())});
        try {
            // null is passed because the override below never reads its source.
            backup(null, new File(dest));
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }


    @Override
    public boolean manualBackup(String backupName, int retainDays) throws Exception {
        // The plugins path is built but backup ignores it; the single call writes the whole
        // controller backup into dest.
        String[] srcFileArray = {
                StableUtils.pathJoin(new String[]{WorkContext.getCurrent().getPath(), "plugins"})};
        // An invalid name throws IllegalArgumentException before the controller is called.
        String dest = getBackupPath(true, backupName);
        try {
            for (String file : srcFileArray) {
                backup(new File(file), new File(dest));
            }
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        }
        return true;
    }


    @Override
    protected void backup(File src, File dest) throws IOException {
        // dest is created before the controller writes into it.
        StableUtils.mkdirs(dest);
        PluginManager.getController().backup(dest);
    }

    /**
     * @param manual 是否手动
     * @return 备份文件名list
     */
    @Override
    public String[] listBackup(boolean manual) {
        return super.listBackup(manual);
    }

    /**
     * @param oldName 旧文件名
     * @param newName 新文件名
     */
    @Override
    public void manualRename(String oldName, String newName) {
        super.manualRename(oldName, newName);
    }

    /**
     * @param manual 是否手动
     * @param fileName 备份文件名list
     */
    @Override
    public void deleteBackup(boolean manual, String[] fileName) {
        super.deleteBackup(manual, fileName);
    }

    @Override
    public String restoreBackup(boolean manual, String backupName) {
        // An invalid name throws before the controller is called.
        String dest = getBackupPath(manual, backupName);
        PluginManager.getController().restoreBackup(new File(dest));
        // Reload follows the restore, and the backup folder reaches deleteDirectory only after
        // both; success is returned without checking either call.
        PluginManager.reload();
        deleteDirectory(dest);
        return "success";
    }


    @Override
    public String getBackupFolderName() {
        return "plugins_bakup";
    }

    @Override
    protected int getModuleTimerTaskID() {
        return 400;
    }

    /**
     * Names whose normalised path is not below the manualbackup or autobackup folder throw
     * IllegalArgumentException.
     */
    private String getBackupPath(boolean manual, String backupName) {
        String sub = manual ? "manualbackup" : "autobackup";
        String base = StableUtils.pathJoin(new String[]{getGlobalConfig().getParsedGlobalBackupPath(), getBackupFolderName(), sub});
        String path = StableUtils.pathJoin(new String[]{getGlobalConfig().getParsedGlobalBackupPath(), getBackupFolderName(), sub, backupName});
        Path basePath = Paths.get(base).toAbsolutePath().normalize();
        Path target = Paths.get(path).toAbsolutePath().normalize();
        if (!target.startsWith(basePath) || target.equals(basePath)) {
            throw new IllegalArgumentException("Invalid backup name: " + backupName);
        }
        return path;
    }

}
