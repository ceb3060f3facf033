/*
 * Timer task that runs one module's automatic backup, moves that module's stored next start date
 * one period ahead, and then prunes the module's autobackup folder by count and by size. Backups
 * are listed newest first, so pruning removes the oldest ones.
 */
package com.fr.fs.bakrestore.web.service;

import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreModuleConfig;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreXMLFileManager;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;

import java.io.File;
import java.util.Date;
import java.util.TimerTask;

public class FSAutoBackupTimerTask extends TimerTask {
    /**
     * Read back through getID by the module when it replaces this task, to number the next one.
     */
    private int id;
    /**
     * Limit in MB, compared with the folder size, which is also measured in MB.
     */
    private int maxCapacity;
    private int maxCount;
    // 模块名称
    private String moduleName;
    /**
     * Backup period in milliseconds, added to the next start date after each run.
     */
    private long frequency;

    public FSAutoBackupTimerTask(int id, int maxCapacity, int maxCount, String moduleName, long frequency) {
        this.id = id;
        this.maxCapacity = maxCapacity;
        this.maxCount = maxCount;
        this.moduleName = moduleName;
        this.frequency = frequency;
    }

    public int getID() {
        return id;
    }

    @Override
    public void run() {
        FSBackupRestoreModule module = FSBakRestoreXMLFileManager.getInstance().getModule(moduleName);
        FSBakRestoreModuleConfig config = module.getModuleConfig();
        Date nextStartDate = module.getModuleConfig().getNextStartDate();
        module.autoBackup();

        // Keeps the stored next start date in step with the fixed-rate timer; for example, a day-1
        // date with a 7-day period becomes day 8.
        nextStartDate.setTime(nextStartDate.getTime() + frequency);
        config.setNextStartDate(nextStartDate);
        String backupDir = module.getGlobalConfig().getParsedGlobalBackupPath();
        // This is the same folder that listBackup(false) reads, so the names it returns resolve
        // here.
        String path = StableUtils.pathJoin(new String[]{backupDir, module.getBackupFolderName(), "autobackup"});
        //备份数量和容量删除备份
        String[] autoBackup = module.listBackup(false);
        //备份数量清除
        for (int i = maxCount; i < autoBackup.length; i++) {
            // Names come newest first, so with maxCount 5 and 7 backups the entries at indexes 5
            // and 6, the two oldest, are deleted.
            deleteDirectory(StableUtils.pathJoin(new String[]{path, autoBackup[i]}));
        }
        //备份容量清除
        double directorySize = FSBackupDirectoryCapacity.getFileSize(path);
        // Sizes are in MB, compared with maxCapacity. The oldest backup is removed and the folder
        // re-measured until it fits, nothing is left or the oldest cannot be removed.
        while (directorySize > maxCapacity) {
            // Listed again on each pass because the previous pass removed an entry; listing also
            // deletes empty backup folders.
            String[] autoBackupNames = module.listBackup(false);
            if (autoBackupNames.length > 0) {
                String last = autoBackupNames[autoBackupNames.length - 1];
                deleteDirectory(StableUtils.pathJoin(new String[]{path, last}));
                if (new File(path, last).exists()) {
                    break;
                }
                directorySize = FSBackupDirectoryCapacity.getFileSize(path);
            } else {
                break;
            }
        }


    }

    /**
     * 删除文件及文件夹
     */
    private void deleteDirectory(String path) {
        try {
            File file = new File(path);
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File child : files) {
                        deleteDirectory(child.toString());
                        child.delete();
                    }
                }
            } else {
                file.delete();
            }

            file.delete();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }

    }
}
