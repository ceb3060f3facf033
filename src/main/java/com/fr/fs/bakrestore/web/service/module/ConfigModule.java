/*
 * Backs up and restores the finedb and resources folders under the current work path, keeping
 * copies in config_bakup under the global backup path. Manual and automatic backups both copy the
 * two folders recursively through the overridden backup, which skips entries named db.lck and
 * phantomjs. Automatic runs first check the summed size against a capacity limit and name their
 * folder from the next start date. Backup and restore stop when the database adapter attribute
 * reports adapted. Restore deletes the live resources folder, passes the work path and the
 * backup's resources folder to the inherited moveDirectory, and hands the backup's finedb path to
 * FineXDB.
 */
package com.fr.fs.bakrestore.web.service.module;

import com.fr.fs.FSConfig;
import com.fr.fs.bakrestore.web.service.FSBackupDirectoryCapacity;
import com.fr.fs.bakrestore.web.service.FSBackupRestoreConstants;
import com.fr.fs.bakrestore.web.service.FSBackupRestoreModule;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreBasicConfig;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreModuleConfig;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.IOUtils;
import com.fr.general.Inter;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.web.core.db.FineXDB;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;

public class ConfigModule extends FSBackupRestoreModule implements Serializable {

    private static final long serialVersionUID = 423096576573544546L;

    public ConfigModule() {
        super();
    }

    public ConfigModule(FSBakRestoreBasicConfig globalConfig, FSBakRestoreModuleConfig moduleConfig) {
        super(globalConfig, moduleConfig);
    }

    public ConfigModule(FSBakRestoreBasicConfig globalConfig) {
        setGlobalConfig(globalConfig);
        Calendar calendar = Calendar.getInstance();
        // The date given to the module config is the last day of the current month at the current
        // time of day; getActualMaximum yields 28 or 29 for February and 30 or 31 for other
        // months.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        boolean isAdapt = FSConfig.getProviderInstance().getDatabaseAdapterAttr().isAdapted();
        // The boolean just before the date is the inverse of the adapter state read above, so it
        // is false when the adapter reports adapted.
        setModuleConfig(new FSBakRestoreModuleConfig(globalConfig.getGlobalBackupPath(), FSBackupRestoreConstants.DEFAULT_FREQUENCY,
                1024, 5, 0,
                getModuleName(), true, !isAdapt, calendar.getTime()));
    }

    @Override
    public String getModuleName() {
        return "ConfigModule";
    }


    @Override
    public boolean manualBackup(String backupName, int retainDays) throws Exception {
        // Both folders go under one destination, each into a subfolder with its own name, because
        // backup creates dest/finedb and dest/resources.
        String[] backupFileNames = {
                StableUtils.pathJoin(new String[]{WorkContext.getCurrent().getPath(), "finedb"}),
                StableUtils.pathJoin(new String[]{WorkContext.getCurrent().getPath(), "resources"})};
        // getBackupPath throws IllegalArgumentException for a name outside manualbackup before
        // anything is read or copied.
        String dest = getBackupPath(true, backupName);
        try {
            boolean isAdapt = FSConfig.getProviderInstance().getDatabaseAdapterAttr().isAdapted();
            if (isAdapt) {
                // This plain Exception is not an IOException, so the catch below does not take it;
                // it reaches the caller before anything is copied or deleted.
                throw new Exception("FS-BakRestore_Unsupported_Backup_Transferred");
            }
            for (String fileName : backupFileNames) {
                File src = new File(fileName);
                backup(src, new File(dest));
            }
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            // An I/O failure part-way through removes the whole destination, so no half-copied
            // backup remains, and the method reports false.
            deleteDirectory(dest);
            return false;
        }
        return true;
    }


    @Override
    public void autoBackup() {
        double srcSize = 0;
        String[] fileNames = {
                StableUtils.pathJoin(new String[]{WorkContext.getCurrent().getPath(), "finedb"}),
                StableUtils.pathJoin(new String[]{WorkContext.getCurrent().getPath(), "resources"})};
        for (String file: fileNames) {
            // Both folders are summed, passing the same two names that the copy filter skips.
            srcSize += FSBackupDirectoryCapacity.getFileSize(file, new String[]{"db.lck", "phantomjs"});
        }
        // The limit is the global capacity when the module uses global settings, otherwise its
        // own.
        double max = getModuleConfig().isUsingGlobal() ? getGlobalConfig().getBackupMaxCapacity() : getModuleConfig().getBackupMaxCapacity();
        if (srcSize > max) {
            FineLoggerFactory.getLogger().error("A single backup exceeds the maximum capacity limit.");
            return;
        }
        // The folder name is the next start date in yyyy.MM.dd HH.mm.ss form, so two runs with the
        // same next start date write into the same folder.
        String dest = StableUtils.pathJoin(new String[]{getGlobalConfig().getParsedGlobalBackupPath(),
                getBackupFolderName(), "autobackup", DateUtils.getDate2Str("yyyy.MM.dd HH.mm.ss", getModuleConfig().getNextStartDate())});
        try {
            boolean isAdapt = FSConfig.getProviderInstance().getDatabaseAdapterAttr().isAdapted();
            if (isAdapt) {
                // Unlike manualBackup, the adapted case here only logs the localised text and
                // returns; nothing is thrown.
                FineLoggerFactory.getLogger().error(Inter.getLocText("FS-BakRestore_Unsupported_Backup_Transferred"));
                return;
            }
            for (String fileName : fileNames) {
                File src = new File(fileName);
                backup(src, new File(dest));
            }
        } catch (Exception e) {
            // Any exception from the copy is logged and the destination is removed; nothing is
            // rethrown to the scheduler.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            deleteDirectory(dest);
        }
    }


    @Override
    protected int getModuleTimerTaskID() {
        return 100;
    }

    /**
     * 查找备份文件，返回文件名列表
     *
     * @param manual 是否手动
     * @return 备份文件名list
     */
    @Override
    public String[] listBackup(boolean manual) {
        return super.listBackup(manual);
    }

    /**
     * 对已存在的备份进行重命名
     *
     * @param oldName 旧文件名
     * @param newName 新文件名
     */
    @Override
    public void manualRename(String oldName, String newName) {
        super.manualRename(oldName, newName);
    }

    /**
     * 删除特定备份
     *
     * @param manual 是否手动
     * @param fileName 备份文件名list
     */
    @Override
    public void deleteBackup(boolean manual, String[] fileName) {
        super.deleteBackup(manual, fileName);
    }


    @Override
    public String restoreBackup(boolean manual, String backupName) {
        // The path is resolved first, so an invalid name throws before the live resources folder
        // is touched.
        String backupFileName = getBackupPath(manual, backupName);
        String currentWorkPath =StableUtils.pathJoin(new String[]{WorkContext.getCurrent().getPath(), "resources"});
        boolean isAdapt = FSConfig.getProviderInstance().getDatabaseAdapterAttr().isAdapted();
        if (isAdapt) {
            // The adapted case returns this key in place of success, before anything is deleted.
            return "FS-BakRestore_Unsupported_Restore_Transferred";
        }
        // Deletion precedes the move; phantomjs entries survive it, because deleteDirectory skips
        // them.
        deleteDirectory(currentWorkPath);

        moveDirectory(WorkContext.getCurrent().getPath(), StableUtils.pathJoin(new String[]{backupFileName, "resources"}));
        // finedb is not moved here; only the backup's finedb path is handed to FineXDB.
        FineXDB.setRestoringFineDBFilePath(StableUtils.pathJoin(new String[]{backupFileName, "finedb"}));
        return "success";
    }

    /**
     * Joins the name under manualbackup or autobackup. Any name whose normalised path is not below
     * that folder throws IllegalArgumentException; "../other" resolves beside the folder, for example.
     */
    private String getBackupPath(boolean manual, String backupName) {
        String sub = manual ? "manualbackup" : "autobackup";
        String base = StableUtils.pathJoin(new String[]{getGlobalConfig().getParsedGlobalBackupPath(), getBackupFolderName(), sub});
        String path = StableUtils.pathJoin(new String[]{getGlobalConfig().getParsedGlobalBackupPath(), getBackupFolderName(), sub, backupName});
        Path basePath = Paths.get(base).toAbsolutePath().normalize();
        Path target = Paths.get(path).toAbsolutePath().normalize();
        // The equals test rejects names that normalise to the base itself, such as ".", which
        // would otherwise point at the whole manualbackup or autobackup folder.
        if (!target.startsWith(basePath) || target.equals(basePath)) {
            throw new IllegalArgumentException("Invalid backup name: " + backupName);
        }
        return path;
    }

    @Override
    public String getBackupFolderName() {
        return "config_bakup";
    }


    @Override
    protected void backup(File path, File dest) throws IOException {
        // A file is copied into dest under its own name; a directory becomes dest/<name> and its
        // accepted children are copied into it, so the source tree is rebuilt level by level.
        if (path.isFile()) {
            IOUtils.copy(new FileInputStream(path), path.getName(), dest);
        } else if (path.isDirectory()) {
            File child = new File(dest, path.getName());
            // When mkdirs reports failure the subtree is skipped silently, without an exception.
            if (!StableUtils.mkdirs(child)) {
                return;
            }
            File[] files = path.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // The filter applies at every depth, so any db.lck or phantomjs entry, file or
                    // folder, is left out.
                    return !(ComparatorUtils.equals(pathname.getName(), "db.lck") || ComparatorUtils.equals(pathname.getName(), "phantomjs"));
                }
            });
            // listFiles returns null when the directory cannot be read; that case copies nothing.
            if (files != null) {
                for (File file : files) {
                    backup(file, child);
                }
            }
        }
    }

    @Override
    protected void deleteDirectory(String path) {
        try {
            File deletedFile = new File(path);
            if (deletedFile.isDirectory()) {
                // Children are removed depth first; phantomjs entries are skipped, so a folder
                // holding one stays non-empty and File.delete leaves it in place.
                File[] files = deletedFile.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return !ComparatorUtils.equals(pathname.getName(), "phantomjs");
                    }
                });
                if (files == null) {
                    files = new File[0];
                }
                for (File f : files) {
                    deleteDirectory(f.toString());
                    f.delete();
                }
            } else {
                deletedFile.delete();
            }
            // Removes the path itself after its children; for a plain file the earlier delete
            // already removed it and this call just returns false.
            deletedFile.delete();
        } catch (Exception e) {
            // Errors are logged, not thrown, so callers carry on after a failed delete.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }
}
