package com.fr.fs.bakrestore.web.service.xml;

import com.fr.fs.bakrestore.web.service.FSBackupRestoreModule;

/**
 * The backup configuration kept in backuprestore.xml: one global config and the modules by name.
 */
public interface FSBakRestoreManagerProvider {

    /**
     * Loads the file from the work folder.
     */
    boolean readXMLFile();

    /**
     * Writes the configuration back to the file in the work folder.
     */
    boolean writeResource();

    FSBakRestoreBasicConfig getGlobalConfig();

    void setGlobalConfig(FSBakRestoreBasicConfig globalConfig);

    FSBackupRestoreModule getModule(String moduleName);

    void setModule(String moduleName, FSBackupRestoreModule module);

    void startAllTimers();

    void shutdownAllTimers();
}
