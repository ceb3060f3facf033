package com.fr.fs.bakrestore.web.service.module;

import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreModuleConfig;

import java.util.Date;

/**
 * The log module's config. Besides the module settings it holds the retain option: an auto backup
 * keeps the log rows of that many days and clears the older ones.
 */
public class LogModuleConfig extends FSBakRestoreModuleConfig {

    private int retainOption;

    public LogModuleConfig(int retainOption) {
        this.retainOption = retainOption;
    }

    public LogModuleConfig(String globalBackupPath, int backupFreq, int backupMaxCapacity, int backupMaxCount,
                           int clearLogOption, String moduleName, boolean isUsingGlobal, boolean isStart,
                           Date nextStartDate, int retainOption) {
        super(globalBackupPath, backupFreq, backupMaxCapacity, backupMaxCount, clearLogOption, moduleName,
                isUsingGlobal, isStart, nextStartDate);
        this.retainOption = retainOption;
    }

    public int getRetainOption() {
        return retainOption;
    }
}
