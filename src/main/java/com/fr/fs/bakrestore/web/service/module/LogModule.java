/*
 * Backs up the logdb folder under the current work path into log_bakup and deletes log rows from
 * the record database. A LogDBRecordProcessor fetched from ExtraClassManager decides whether
 * copying happens: with one present and enabled, automatic runs skip the copy and manual runs copy
 * only for a non-empty name. Both paths then call clearLog, which runs doTableClean for every
 * table listed in the global clear-log option, using each option's where clause for the retain
 * value. Manual runs pass the given retain days; automatic runs pass the retain option of the
 * LogModuleConfig built by init.
 */
package com.fr.fs.bakrestore.web.service.module;

import com.fr.data.core.db.dialect.HSQLDialect;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.dml.Where;
import com.fr.fs.bakrestore.web.service.FSBackupDirectoryCapacity;
import com.fr.fs.bakrestore.web.service.FSBackupRestoreConstants;
import com.fr.fs.bakrestore.web.service.FSBackupRestoreModule;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreBasicConfig;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreModuleConfig;
import com.fr.fs.bakrestore.web.service.xml.LogClearOption;
import com.fr.general.DateUtils;
import com.fr.log.FineLoggerFactory;
import com.fr.plugin.ExtraClassManager;
import com.fr.record.DBRecordXManager;
import com.fr.record.JdbcTemplate;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.LogDBRecordProcessor;
import com.fr.workspace.WorkContext;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;

public class LogModule extends FSBackupRestoreModule {

    private static final int DEFAULT_MAX_CAPACITY = 2048;

    public LogModule() {
        super();
    }

    public LogModule(FSBakRestoreBasicConfig globalConfig, FSBakRestoreModuleConfig moduleConfig) {
        super(globalConfig, moduleConfig);
    }

    public LogModule(FSBakRestoreBasicConfig globalConfig) {
        setGlobalConfig(globalConfig);
        // init installs a LogModuleConfig, which the cast in autoBackup relies on.
        init(globalConfig);
    }


    private void init(FSBakRestoreBasicConfig globalConfig) {
        Calendar calendar = Calendar.getInstance();
        // The start date is the last day of the current month at the current time; the three-month
        // and one-month frequency values fill the frequency slot and the final argument.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        setModuleConfig(new LogModuleConfig(globalConfig.getGlobalBackupPath(),
                FSBackupRestoreConstants.BackupFrequency.THREE_MONTHS.getValue(), DEFAULT_MAX_CAPACITY,
                5, 0, getModuleName(), false, false,
                calendar.getTime(), FSBackupRestoreConstants.BackupFrequency.ONE_MONTH.getValue()));
    }

    @Override
    public String getModuleName() {
        return "LogModule";
    }

    @Override
    public boolean manualBackup(String backupName, int retainDays) throws Exception {
        LogDBRecordProcessor processor = (LogDBRecordProcessor) ExtraClassManager.getInstance().getSingle("LogDBRecordProcessor");
        // The copy runs when no processor is registered, when it is disabled, or when a non-empty
        // name is given; an enabled processor with no name goes straight to clearing.
        if (processor == null || !processor.isEnabled() || StringUtils.isNotEmpty(backupName)) {
            String[] backupFileNames = {
                    StableUtils.pathJoin(new String[]{WorkContext.getCurrent().getPath(), "logdb"})};
            // An invalid name throws IllegalArgumentException out of manualBackup before any copy
            // or clearing.
            String dest = getBackupPath(true, backupName);
            try {
                for (String file : backupFileNames) {
                    // backup is not overridden here, so the superclass copy is used without the
                    // name filters of the other modules.
                    backup(new File(file), new File(dest));
                }
            } catch (IOException e) {
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
                return false;
            }
        }
        // This is reached only if the copy succeeded or was skipped, because a failed copy returns
        // false and clears nothing. A negative retainDays falls back to the three-month value.
        if (retainDays < 0) {
            retainDays = FSBackupRestoreConstants.BackupFrequency.THREE_MONTHS.getValue();
        }
        clearLog(retainDays);
        return true;
    }

    @Override
    public int getCircleFreq() {
        // Returns the module's own backup frequency; isUsingGlobal is not consulted.
        return getModuleConfig().getBackupFreq();
    }

    @Override
    public void autoBackup() {
        LogDBRecordProcessor processor = (LogDBRecordProcessor) ExtraClassManager.getInstance().getSingle("LogDBRecordProcessor");
        if (processor == null || !processor.isEnabled()) {
            String backUpFileName =StableUtils.pathJoin(new String[]{WorkContext.getCurrent().getPath(), "logdb"});
            double srcFileSize = FSBackupDirectoryCapacity.getFileSize(backUpFileName);
            // The limit is the global capacity when the module uses global settings, otherwise its
            // own.
            double max = getModuleConfig().isUsingGlobal() ? getGlobalConfig().getBackupMaxCapacity() : getModuleConfig().getBackupMaxCapacity();
            if (srcFileSize > max) {
                FineLoggerFactory.getLogger().error("A single backup exceeds the maximum capacity limit.");
                return;
            }
            String dest = StableUtils.pathJoin(new String[]{getGlobalConfig().getParsedGlobalBackupPath(),
                    getBackupFolderName(), "autobackup", DateUtils.getDate2Str("yyyy.MM.dd HH.mm.ss", getModuleConfig().getNextStartDate())});
            try {
                backup(new File(backUpFileName), new File(dest));
            } catch (IOException e) {
                // A failed copy is only logged and clearing below still runs, whereas in
                // manualBackup a failure returns before clearing.
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
        // The cast needs the module config to be a LogModuleConfig, as init makes it; a plain
        // FSBakRestoreModuleConfig from the two-argument constructor would throw
        // ClassCastException here.
        clearLog(((LogModuleConfig) getModuleConfig()).getRetainOption());
    }

    @Override
    protected int getModuleTimerTaskID() {
        return 500;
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
    public String getBackupFolderName() {
        return "log_bakup";
    }

    private void clearLog(int retainDays) {
        for (LogClearOption option : LogClearOption.parse(getGlobalConfig().getClearLogOption())) {
            Where where = option.generateCleanWhere(retainDays);
            // Each table is cleared in its own try, so one failing delete is logged and the
            // remaining tables are still cleared.
            try {
                doTableClean(option.getTableName(), where);
            } catch (Exception e) {
                FineLoggerFactory.getLogger().error("Clear Log Failed! : " + option.getTableName() + e.getMessage(), e);
            }
        }
    }

    private void doTableClean(String tableName, Where where) throws Exception {
        // The DELETE is built with the HSQL dialect and run through a JdbcTemplate on the database
        // from DBRecordXManager; exceptions propagate to clearLog.
        Delete d = new Delete(new Table(tableName), where, new HSQLDialect());
        JdbcTemplate template = new JdbcTemplate(DBRecordXManager.getDB());
        template.execute(d);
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
