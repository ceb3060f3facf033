/*
 * Backs up and restores the "reportlets" and "biReport" folders of the current workspace, keeping
 * copies under a "reportlets_bakup" folder inside the global backup path. Manual backups go to
 * manualbackup/<tip> and automatic ones to autobackup/<formatted next start date>; both copy each
 * report folder into the same destination through the inherited backup method. Restore clears each
 * live report folder and then moves the saved copy back. Caller-supplied names are rejected when
 * their canonical path falls outside the manualbackup or autobackup folder. Listing, renaming and
 * deleting are passed to the parent unchanged.
 */
package com.fr.fs.bakrestore.web.service.module;

import com.fr.fs.bakrestore.web.service.FSBackupDirectoryCapacity;
import com.fr.fs.bakrestore.web.service.FSBackupRestoreModule;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreBasicConfig;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreModuleConfig;
import com.fr.general.DateUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.IOException;

public class TemplateModule extends FSBackupRestoreModule {

    /**
     * Workspace subfolders this module handles; backup, the size check and restore each loop over
     * both in this order.
     */
    private static final String[] REPORT_FOLDERS = {"reportlets", "biReport"};

    public TemplateModule() {
        super();
    }

    public TemplateModule(FSBakRestoreBasicConfig globalConfig) {
        super(globalConfig);
    }


    public TemplateModule(FSBakRestoreBasicConfig globalConfig, FSBakRestoreModuleConfig moduleConfig) {
        super(globalConfig, moduleConfig);
    }

    @Override
    public String getModuleName() {
        return "TemplateModule";
    }

    @Override
    public boolean manualBackup(String tip, int retainDays) throws Exception {
        String backupPath = StableUtils.pathJoin(new String[]{
                getGlobalConfig().getParsedGlobalBackupPath(),
                getBackupFolderName(),
                "manualbackup",
                tip});
        // Built from the same parts as backupPath minus tip, so the only difference isInsideFolder
        // can see is what tip adds, for example a tip of "../x" that climbs out of manualbackup.
        String backupRoot = StableUtils.pathJoin(new String[]{
                getGlobalConfig().getParsedGlobalBackupPath(),
                getBackupFolderName(),
                "manualbackup"});
        if (!isInsideFolder(backupRoot, backupPath)) {
            FineLoggerFactory.getLogger().error("Invalid backup name: " + tip);
            return false;
        }
        try {
            // Both folders go into the same backupPath; an IOException on the first folder skips
            // the second and the method returns false.
            for (String reportFolder : REPORT_FOLDERS ) {
                backup(new File(StableUtils.pathJoin(new String[]{
                        WorkContext.getCurrent().getPath(), reportFolder})
                ), new File(backupPath));
            }
            return true;
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            return false;
        }
    }

    @Override
    public void autoBackup() {
        // Sums both report folders so the limit applies to the backup as a whole rather than to
        // each folder on its own.
        double size = 0;
        for (String reportFolder : REPORT_FOLDERS ) {
            size += FSBackupDirectoryCapacity.getFileSize(StableUtils.pathJoin(new String[]{
                    WorkContext.getCurrent().getPath(), reportFolder
            }));
        }
        // The module's own limit is used unless the module config says to follow the global one.
        double limitCapacity = getModuleConfig().isUsingGlobal() ? getGlobalConfig().getBackupMaxCapacity() : getModuleConfig().getBackupMaxCapacity();
        // Over the limit the method only logs and returns, so nothing is written for this run.
        if (size > limitCapacity) {
            FineLoggerFactory.getLogger().error("A single backup exceeds the maximum capacity limit.");
            return;
        }
        // The folder name comes from the module's next start date in the pattern yyyy.MM.dd
        // HH.mm.ss, so two runs with the same next start date write into the same folder.
        String backupPath = StableUtils.pathJoin(new String[]{
                getGlobalConfig().getParsedGlobalBackupPath(),
                getBackupFolderName(),
                "autobackup",
                DateUtils.getDate2Str("yyyy.MM.dd HH.mm.ss", getModuleConfig().getNextStartDate())
        });
        try {
            for (String reportFolder : REPORT_FOLDERS) {
                backup(new File(StableUtils.pathJoin(new String[]{
                        WorkContext.getCurrent().getPath(), reportFolder
                })), new File(backupPath));
            }
        } catch (IOException e) {
            // autoBackup has no return value, so a failed copy is only visible in the log.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    protected int getModuleTimerTaskID() {
        return 200;
    }

    @Override
    public String[] listBackup(boolean isManual){
        return super.listBackup(isManual);
    }

    @Override
    public void manualRename(String backupName, String backupNewName){
        super.manualRename(backupName, backupNewName);
    }

    @Override
    public void deleteBackup(boolean isManual, String[] backupNames){
        super.deleteBackup(isManual, backupNames);
    }

    @Override
    public String restoreBackup(boolean isManualBackup, String backupName){
        // The same name checks apply to manual and automatic backups; only the middle folder
        // changes with isManualBackup.
        String backupPath = StableUtils.pathJoin(new String[]{
                getGlobalConfig().getParsedGlobalBackupPath(),
                getBackupFolderName(),
                isManualBackup ? "manualbackup" : "autobackup",
                backupName
        });
        String backupRoot = StableUtils.pathJoin(new String[]{
                getGlobalConfig().getParsedGlobalBackupPath(),
                getBackupFolderName(),
                isManualBackup ? "manualbackup" : "autobackup"
        });
        // Unlike manualBackup, a bad name here throws instead of returning a failure value.
        if (!isInsideFolder(backupRoot, backupPath)) {
            throw new IllegalArgumentException("Invalid backup name: " + backupName);
        }
        String webPath = WorkContext.getCurrent().getPath();
        // For each folder the live copy is deleted first, then the workspace root and the saved
        // backupPath/<folder> are passed to moveDirectory.
        for (String reportFolder : REPORT_FOLDERS) {
            //1.清空
            deleteDirectory(StableUtils.pathJoin(new String[]{webPath, reportFolder}));
            //2.复制
            moveDirectory(WorkContext.getCurrent().getPath(), StableUtils.pathJoin(new String[]{backupPath, reportFolder}));
        }
        return "success";
    }

    @Override
    public String getBackupFolderName() {
        return "reportlets_bakup";
    }

    /**
     * Both paths are canonicalized so ".." segments are resolved before the prefix test. The
     * trailing separator stops a sibling such as "manualbackup2" from matching "manualbackup", and
     * it also rejects an empty name, whose path equals the base. Any IOException while resolving
     * counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
