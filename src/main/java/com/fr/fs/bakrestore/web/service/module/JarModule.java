/*
 * Backs up and restores the versioned fr- jars in the lib folder under the current work path,
 * keeping copies in jar_bakup under the global backup path. Manual and automatic backups copy lib
 * through the overridden backup, which recreates lib under the destination and copies only the
 * top-level jar files that getFilteredFiles accepts. Automatic runs first compare the size of lib
 * with the capacity limit and name their folder from the next start date. Restore resolves the
 * backup through getBackupPath and hands it, with the work path, to the inherited moveDirectory.
 */
package com.fr.fs.bakrestore.web.service.module;

import com.fr.fs.bakrestore.web.service.FSBackupDirectoryCapacity;
import com.fr.fs.bakrestore.web.service.FSBackupRestoreModule;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreBasicConfig;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreModuleConfig;
import com.fr.general.DateUtils;
import com.fr.general.IOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.StableUtils;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

public class JarModule extends FSBackupRestoreModule {

    public JarModule() {
        super();
    }

    public JarModule(FSBakRestoreBasicConfig globalConfig, FSBakRestoreModuleConfig moduleConfig) {
        super(globalConfig, moduleConfig);
    }

    public JarModule(FSBakRestoreBasicConfig globalConfig) {
        // Unlike ConfigModule, this constructor leaves building the module config to the
        // superclass.
        super(globalConfig);
    }

    @Override
    public String getModuleName() {
        return "JarModule";
    }

    @Override
    public void autoBackup() {
        String[] srcFileArray = {
                StableUtils.pathJoin(new String[]{WorkContext.getCurrent().getPath(), "lib"})};
        double srcSize = 0;
        for (String srcFile : srcFileArray) {
            // The size covers the whole lib folder as getFileSize measures it, not only the jars
            // the filter would copy.
            srcSize = FSBackupDirectoryCapacity.getFileSize(srcFile);
        }

        // The limit is the global capacity when the module uses global settings, otherwise its
        // own.
        double max = getModuleConfig().isUsingGlobal() ? getGlobalConfig().getBackupMaxCapacity() : getModuleConfig().getBackupMaxCapacity();
        if (srcSize > max) {
            FineLoggerFactory.getLogger().error("A single backup exceeds the maximum capacity limit.");
            return;
        }
        // Named from the next start date, so a repeated run with an unchanged date writes into the
        // same folder.
        String dest = StableUtils.pathJoin(new String[]{getGlobalConfig().getParsedGlobalBackupPath(),
                getBackupFolderName(), "autobackup", DateUtils.getDate2Str("yyyy.MM.dd HH.mm.ss", getModuleConfig().getNextStartDate())});
        try {
            for (String file : srcFileArray) {
                backup(new File(file), new File(dest));
            }
        } catch (IOException e) {
            // The error is only logged; autoBackup reports nothing to its caller.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public boolean manualBackup(String backupName, int retainDays) throws Exception {
        String[] srcFileArray = {StableUtils.pathJoin(new String[]{WorkContext.getCurrent().getPath(), "lib"})};
        // An invalid name throws IllegalArgumentException before any file is copied.
        String dest = getBackupPath(true, backupName);
        try {
            for (String file : srcFileArray) {
                backup(new File(file), new File(dest));
            }
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
            // False tells the caller the copy failed; jars copied before the failure stay in the
            // destination.
            return false;
        }
        return true;
    }

    /**
     * 列举备份文件
     *
     * @param manual 是否手动备份
     * @return 备份文件list
     */
    @Override
    public String[] listBackup(boolean manual) {
        return super.listBackup(manual);
    }

    /**
     * 重命名手动备份
     *
     * @param oldName 原始备份名称
     * @param newName 新备份名称
     */
    @Override
    public void manualRename(String oldName, String newName) {
        super.manualRename(oldName, newName);
    }

    /**
     * 删除备份文件
     *
     * @param manual 是否手动
     * @param filename 文件名
     */
    @Override
    public void deleteBackup(boolean manual, String[] filename) {
        super.deleteBackup(manual, filename);
    }

    /**
     * 还原备份
     *
     * @param manual     是否手动备份
     * @param backupName 待还原的备份名
     */
    @Override
    public String restoreBackup(boolean manual, String backupName) {
        String backupFileName = getBackupPath(manual, backupName);
        // The work path and the backup's lib folder go to the inherited moveDirectory; success is
        // returned whenever getBackupPath has accepted the name.
        moveDirectory(WorkContext.getCurrent().getPath(), StableUtils.pathJoin(new String[]{backupFileName, "lib"}));
        return "success";
    }

    /**
     * 获得备份文件存储路径的文件名
     */
    @Override
    public String getBackupFolderName() {
        return "jar_bakup";
    }

    @Override
    protected int getModuleTimerTaskID() {
        return 300;
    }

    @Override
    protected void backup(File path, File dest) throws IOException {
        if (path.isFile()) {
            IOUtils.copy(new FileInputStream(path), path.getName(), dest);
        } else if (path.isDirectory()) {
            File child = new File(dest, path.getName());
            // Failure to create dest/lib skips the copy without an exception.
            if (!StableUtils.mkdirs(child)) {
                return;
            }
            // Because the filter accepts only files, subfolders of lib are never entered; the
            // recursion copies just the accepted jars.
            File[] files = getFilteredFiles(path);
            if (files != null) {
                for (File file : files) {
                    backup(file, child);
                }
            }
        }
    }

    private File[] getFilteredFiles(File path) {
        return path.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                String fileName = file.getName();
                // Accepts names like fr-core-10.0.jar: fr-, letters, digits and hyphens, a hyphen,
                // a two-part number and .jar. fr-core-10.0.1.jar fails because the number takes
                // one dot only, and fr-plugin-x-1.0.jar matches the pattern but is excluded by the
                // startsWith test.
                return file.isFile() && !fileName.startsWith("fr-plugin") && fileName.matches("(fr-)([a-zA-Z0-9-]+)(-)(\\d+\\.\\d+)(\\.jar)");
            }
        });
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
        // The equals test rejects names that resolve to the base folder itself, such as ".".
        if (!target.startsWith(basePath) || target.equals(basePath)) {
            throw new IllegalArgumentException("Invalid backup name: " + backupName);
        }
        return path;
    }
}
