/*
 * Backs up and restores the whole workspace directory under an "all_bakup" folder in the global
 * backup path, with installed plugins handled separately by the PluginManager controller. Backup
 * copies the workspace recursively, and at every level backupFileFilter drops entries such as
 * phantomjs, plugins and assist, plus finedb and logdb when the configuration calls for it. The
 * plugins are then written to <backup>/WEB-INF/plugins. Restore reads <backupName>/WEB-INF, which
 * is where backup puts the copy when the workspace directory is itself named WEB-INF. It hands the
 * saved plugins back to the controller, replaces the remaining top-level entries in the workspace,
 * and registers lib, performance, logdb, web.xml and finedb with FSBackupRestorePlate and FineXDB
 * to be restored separately.
 */
package com.fr.fs.bakrestore.web.service.module;

import com.fr.fs.FSConfig;
import com.fr.fs.bakrestore.FSBackupRestorePlate;
import com.fr.fs.bakrestore.web.service.FSBackupDirectoryCapacity;
import com.fr.fs.bakrestore.web.service.FSBackupFileFilter;
import com.fr.fs.bakrestore.web.service.FSBackupRestoreConstants;
import com.fr.fs.bakrestore.web.service.FSBackupRestoreModule;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreBasicConfig;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreModuleConfig;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.general.IOUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.ExtraClassManager;
import com.fr.plugin.manage.PluginManager;
import com.fr.stable.ArrayUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.fun.LogDBRecordProcessor;
import com.fr.web.core.db.FineXDB;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;

public class WholeModule extends FSBackupRestoreModule {
    /**
     * Default capacity limit, 5 * 1024 = 5120, placed in the module config that init builds.
     */
    private static final int DEFAULT_MAX_CAPACITY = 5 * 1024;

    public WholeModule() {
        super();
    }

    /**
     * Unlike the two-argument constructor, this one builds its own default module config from the
     * global config.
     */
    public WholeModule(FSBakRestoreBasicConfig globalConfig) {
        super.setGlobalConfig(globalConfig);
        init(globalConfig);
    }

    /**
     * The calendar is moved to the last day of the current month, keeping the current time of day;
     * with the one-month frequency this date becomes the config's next start date.
     */
    private void init(FSBakRestoreBasicConfig globalConfig){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
        super.setModuleConfig(new FSBakRestoreModuleConfig(
                globalConfig.getGlobalBackupPath(),
                FSBackupRestoreConstants.BackupFrequency.ONE_MONTH.getValue(),
                DEFAULT_MAX_CAPACITY,
                5,
                0,
                getModuleName(),
                false,
                true,
                calendar.getTime())
        );
    }

    public WholeModule(FSBakRestoreBasicConfig globalConfig, FSBakRestoreModuleConfig moduleConfig){
        super(globalConfig, moduleConfig);
    }

    /**
     * 模块名称
     *
     * @return 名称
     */
    @Override
    public String getModuleName() {
        return "WholeModule";
    }

    /**
     * 手动备份
     *
     * @param manualTip            备份名称
     * @param retainDays        days of log rows a log backup keeps, unused here
     * @throws Exception 相关问题抛出异常
     */
    @Override
    public boolean manualBackup(String manualTip, int retainDays) throws Exception {
        // Only the workspace root is copied; the filter inside backup decides which children are
        // left out.
        String[] backupFiles = new String[] { WorkContext.getCurrent().getPath() };
        String backupPath = StableUtils.pathJoin(new String[]{
                getGlobalConfig().getParsedGlobalBackupPath(),
                getBackupFolderName(),
                "manualbackup",
                manualTip
        });
        String backupRoot = StableUtils.pathJoin(new String[]{
                getGlobalConfig().getParsedGlobalBackupPath(),
                getBackupFolderName(),
                "manualbackup"
        });
        // A tip that resolves outside manualbackup is refused before any directory is created.
        if (!isInsideFolder(backupRoot, backupPath)) {
            FineLoggerFactory.getLogger().error("Invalid backup name: " + manualTip);
            return false;
        }
        try {
            for (String backupFile : backupFiles) {
                backup(new File(backupFile), new File(backupPath));
            }
            //插件备份,需要先创建好文件夹
            File pluginBackupFolder = new File(StableUtils.pathJoin(new String[]{backupPath, "WEB-INF", "plugins"}));
            StableUtils.mkdirs(pluginBackupFolder);
            // Exceptions from the copy or the plugin backup other than IOException propagate to
            // the caller, since the method declares throws Exception.
            PluginManager.getController().backup(pluginBackupFolder);
            return true;
        } catch (IOException e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
        // Reached only after an IOException has been logged.
        return false;
    }

    /**
     * 自动备份
     */
    @Override
    public void autoBackup() {
        String backupSrcPath = WorkContext.getCurrent().getPath();
        // The size is measured on the whole workspace root and checked against the module or
        // global limit, as in the template module.
        double size = FSBackupDirectoryCapacity.getFileSize(backupSrcPath);
        double limitCapacity = getModuleConfig().isUsingGlobal() ? getGlobalConfig().getBackupMaxCapacity() : getModuleConfig().getBackupMaxCapacity();
        if (size > limitCapacity) {
            FineLoggerFactory.getLogger().error("A single backup exceeds the maximum capacity limit.");
            return;
        }
        // Named from the next start date in the pattern yyyy.MM.dd HH.mm.ss, so runs that share a
        // next start date write into the same folder.
        String backupDestPath = StableUtils.pathJoin(new String[]{
                getGlobalConfig().getParsedGlobalBackupPath(),
                getBackupFolderName(),
                "autobackup",
                DateUtils.getDate2Str("yyyy.MM.dd HH.mm.ss", getModuleConfig().getNextStartDate())
        });
        try {
            //常规备份
            backup(new File(backupSrcPath), new File(backupDestPath));
            //插件备份,需要先创建好文件夹
            File pluginBackupFolder = new File(StableUtils.pathJoin(new String[]{backupDestPath, "WEB-INF", "plugins"}));
            StableUtils.mkdirs(pluginBackupFolder);
            PluginManager.getController().backup(pluginBackupFolder);
        } catch (IOException e) {
            // Failures are only logged, and the plugin step is skipped if the regular copy throws.
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * 返回该模块备份动作的编号
     *
     * @return 编号
     */
    @Override
    protected int getModuleTimerTaskID() {
        // Task number this module reports to the scheduling code in the parent class.
        return 900;
    }

    /**
     * 列出所有备份版本
     * @return 备份主键名称组合
     */
    @Override
    public String[] listBackup(boolean isManual) {
        String backups = StableUtils.pathJoin(new String[]{
                getGlobalConfig().getParsedGlobalBackupPath(),
                getBackupFolderName()
        });
        String manualBackupPath = isManual ? "manualbackup" : "autobackup";
        File legacyFile = new File(StableUtils.pathJoin(new String[]{
                backups, manualBackupPath
        }));
        // versions is null when the folder is missing or cannot be read, and then the cleanup
        // below is skipped.
        File[] versions = legacyFile.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });
        if (versions != null) {
            for (File version : versions) {
                File webInfFolder = new File(StableUtils.pathJoin(new String[]{version.getAbsolutePath(), "WEB-INF"}));
                // A version whose WEB-INF exists but has no children loses that empty folder
                // before the listing is built.
                if (webInfFolder.exists() && webInfFolder.isDirectory() && ArrayUtils.getLength(webInfFolder.listFiles()) == 0) {
                    webInfFolder.delete();
                }
            }
        }
        // The list itself comes from FSBackupFileFilter over the chosen manualbackup or autobackup
        // folder.
        return FSBackupFileFilter.listFilteredFiles(backups, manualBackupPath);
    }

    /**
     * 重命名
     *
     * @param tip    原备份名称
     * @param newTip 新备份名称
     */
    @Override
    public void manualRename(String tip, String newTip){
        super.manualRename(tip, newTip);
    }

    /**
     * 删除
     *
     * @param isManual    是否为手动备份
     * @param backupNames 备份名称集合
     */
    @Override
    public void deleteBackup(boolean isManual, String[] backupNames) {
        super.deleteBackup(isManual, backupNames);
    }

    /**
     * 回复版本
     *  @param isManualBackup 是否为手动备份
     * @param backupName    备份名称
     * @return 是否成功
     */
    @Override
    public String restoreBackup(boolean isManualBackup, String backupName) {
        //备份要还原的路径
        String backupPath = StableUtils.pathJoin(new String[]{
                getGlobalConfig().getParsedGlobalBackupPath(),
                getBackupFolderName(),
                isManualBackup ? "manualbackup" : "autobackup",
                backupName,
                "WEB-INF",

        });
        String backupRoot = StableUtils.pathJoin(new String[]{
                getGlobalConfig().getParsedGlobalBackupPath(),
                getBackupFolderName(),
                isManualBackup ? "manualbackup" : "autobackup"
        });
        // The check uses the version folder, not backupPath with WEB-INF appended, so an empty
        // name, whose path equals the root, is rejected.
        String versionPath = StableUtils.pathJoin(new String[]{backupRoot, backupName});
        if (!isInsideFolder(backupRoot, versionPath)) {
            throw new IllegalArgumentException("Invalid backup name: " + backupName);
        }
        //回复插件
        PluginManager.getController().restoreBackup(new File(StableUtils.pathJoin(new String[]{backupPath, "plugins"})));
        // The saved plugins folder is deleted after the controller restores from it.
        // restoreFileFilter does not exclude "plugins", so without this deletion the loop below
        // would also move it into the workspace.
        deleteDirectory(StableUtils.pathJoin(new String[]{backupPath, "plugins"}));
        File directory = new File(backupPath);
        // When the version has no WEB-INF folder nothing is moved, but the files and database
        // below are still registered.
        if (directory.isDirectory()) {
            File[] files = restoreFileFilter(directory);
            for (File ele : files) {
                // Each live entry with the same name is deleted first; deleteDirectory keeps
                // anything named phantomjs inside it.
                deleteDirectory(StableUtils.pathJoin(new String[]{WorkContext.getCurrent().getPath(), ele.getName()}));
                moveDirectory(WorkContext.getCurrent().getPath(), ele.getPath());
            }
        }
        //更新需要升级的文件列表
        FSBackupRestorePlate.setRestoringFiles(new File[]{
                new File(StableUtils.pathJoin(new String[]{backupPath, "lib"})),
                new File(StableUtils.pathJoin(new String[]{backupPath, "performance"})),
                new File(StableUtils.pathJoin(new String[]{backupPath, "logdb"})),
                new File(StableUtils.pathJoin(new String[]{backupPath, "web.xml"}))
        });
        //更新需要升级的数据库
        FineXDB.setRestoringFineDBFilePath(StableUtils.pathJoin(new String[]{backupPath, "finedb"}));
        // Scheduled for deletion at JVM exit, which for a directory succeeds only if it is empty
        // by then.
        directory.deleteOnExit();
        return "success";
    }

    /**
     * 模块下属备份文件总文件夹名
     *
     * @return 备份文件总文件夹名称
     */
    @Override
    public String getBackupFolderName() {
        return "all_bakup";
    }

    @Override
    protected void backup(File src, File dest) throws IOException {
        // A file is copied into dest under its own name. A directory becomes dest/<name>, and its
        // filtered children are copied only when StableUtils.mkdirs reports success.
        if (src.isFile()) {
            IOUtils.copy(new FileInputStream(src), src.getName(), dest);
        } else if (src.isDirectory()) {
            File destFile = new File(dest, src.getName());
            if (StableUtils.mkdirs(destFile)){
                // The filter is applied again at every depth, so a nested folder named, for
                // example, "assist" is skipped as well.
                File[] children = backupFileFilter(src);
                if (children != null) {
                    for (File file: children) {
                        backup(file, destFile);
                    }
                }
            }
        }
    }

    @Override
    protected  void deleteDirectory(String path) {
        try {
            File file = new File(path);
            if (file.isDirectory()) {
                File[] files = file.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return !ComparatorUtils.equals(file.getName(), "phantomjs");
                    }
                });
                // listFiles can return null, for example on a read error, and this treats that
                // case as an empty folder.
                if (files == null) {
                    files = new File[0];
                }
                for (File f : files) {
                    deleteDirectory(f.toString());
                    f.delete();
                }
            } else {
                file.delete();
            }
            // After the children are gone the directory itself is removed; for a plain file this
            // repeats the delete just done.
            file.delete();
        } catch (Exception e) {
            FineLoggerFactory.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * The exclusion list is rebuilt on every call. finedb is added when the database adapter
     * attribute reports it is adapted, and logdb when a LogDBRecordProcessor is registered and
     * enabled.
     */
    private File[] backupFileFilter(File srcFolder) {
        String[] finalFilterArray = new String[] { "bakup", "frbak", "phantomjs", "plugins", "assist" };
        if (FSConfig.getProviderInstance().getDatabaseAdapterAttr().isAdapted()) {
            finalFilterArray = ArrayUtils.add(finalFilterArray, "finedb");
        }
        LogDBRecordProcessor processor = (LogDBRecordProcessor) ExtraClassManager.getInstance().getSingle("LogDBRecordProcessor");
        if (processor != null && processor.isEnabled()) {
            finalFilterArray = ArrayUtils.add(finalFilterArray, "logdb");
        }
        // The anonymous filter needs an unchanging variable, but finalFilterArray is reassigned
        // above, so it is copied here.
        final String[] finalFilterArray_ = finalFilterArray;
        return srcFolder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File childFile) {
                return !ArrayUtils.contains(finalFilterArray_, childFile.getName());
            }
        });
    }


    /**
     * Same check as in TemplateModule: canonical paths, plus a trailing separator so that neither
     * siblings with a shared prefix nor the base itself pass.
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

    /**
     * Applies only to the top level of the saved WEB-INF; every entry not listed here is moved
     * into the workspace by restoreBackup.
     */
    private File[] restoreFileFilter(File srcFolder) {
        //跳过由 FSBackupRestorePlate 与 FineXDB 另行还原的文件
        String[] filterArray = new String[] { "finedb", "lib", "logdb", "performance", "web.xml" };
        return srcFolder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File childFile) {
                return !ArrayUtils.contains(filterArray, childFile.getName());
            }
        });
    }
}
