/*
 * Keeps one process-wide set of backup/restore settings, loaded from and saved to
 * backuprestore.xml. The settings are a shared global config plus a map of modules keyed by name.
 * getInstance lazily builds the singleton and has the XMLFileManager base read the file, which
 * calls back into readXML. Each recognised child tag becomes a module that is handed the same
 * global config object. When the environment changes, a static listener drops the singleton and
 * asks FSBackupRestorePlate to generate the file, so the next getInstance reloads it. Timers for
 * all loaded modules are started and stopped together by walking the map.
 */
package com.fr.fs.bakrestore.web.service.xml;

import com.fr.file.XMLFileManager;
import com.fr.fs.FSConfig;
import com.fr.fs.bakrestore.FSBackupRestorePlate;
import com.fr.fs.bakrestore.web.service.FSBackupRestoreConstants;
import com.fr.fs.bakrestore.web.service.FSBackupRestoreModule;
import com.fr.fs.bakrestore.web.service.module.ConfigModule;
import com.fr.fs.bakrestore.web.service.module.JarModule;
import com.fr.fs.bakrestore.web.service.module.LogModule;
import com.fr.fs.bakrestore.web.service.module.LogModuleConfig;
import com.fr.fs.bakrestore.web.service.module.PluginModule;
import com.fr.fs.bakrestore.web.service.module.TemplateModule;
import com.fr.fs.bakrestore.web.service.module.WholeModule;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.log.FineLoggerFactory;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FSBakRestoreXMLFileManager extends XMLFileManager implements FSBakRestoreManagerProvider {

    /**
     * getInstance and envChanged are both static synchronized, so a reset cannot interleave with
     * lazy construction.
     */
    private static FSBakRestoreManagerProvider manager = null;
    /**
     * This object is passed by reference to every module built in readXML.
     */
    private FSBakRestoreBasicConfig globalConfig = new FSBakRestoreBasicConfig();

    /**
     * Keyed by module name. A later setModule with the same name replaces the earlier entry, and
     * iteration order is not defined.
     */
    private ConcurrentHashMap<String, FSBackupRestoreModule> moduleMap = new ConcurrentHashMap<String, FSBackupRestoreModule>();

    static {
        // Registered once when the class loads, so environment changes are seen even before any
        // instance exists.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                FSBakRestoreXMLFileManager.envChanged();
            }
        });
    }

    /**
     * Clearing manager makes the next getInstance rebuild and reread the file instead of returning
     * the old instance.
     */
    private static synchronized void envChanged() {
        manager = null;
        FSBackupRestorePlate.generateBakRestoreXMLFile();
    }

    public synchronized static FSBakRestoreManagerProvider getInstance() {
        if (manager == null) {
            manager = new FSBakRestoreXMLFileManager();
            // Runs while the class lock is held, so concurrent getInstance callers wait until the
            // file has been read.
            manager.readXMLFile();
        }
        return manager;
    }

    public String fileName() {
        return "backuprestore.xml";
    }

    public void readXML(XMLableReader reader) {
        // The placeholder is stored as-is and resolved only by getParsedGlobalBackupPath, so the
        // saved path does not depend on the web root.
        String defaultGlobalBakupPath = "${WEB_REPORT}" + File.separator + "bakup";
        // Only child nodes are handled. Unknown tag names are ignored, so an unrecognised module
        // element adds no map entry.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            if (ComparatorUtils.equals(tagName ,"Global")) {
                globalConfig.setGlobalBackupPath(reader.getAttrAsString("path", defaultGlobalBakupPath));
                globalConfig.setBackupFreq(reader.getAttrAsInt("freq", FSBackupRestoreConstants.DEFAULT_FREQUENCY));
                globalConfig.setBackupMaxCapacity(reader.getAttrAsInt("capacity", 1024));
                globalConfig.setBackupMaxCount(reader.getAttrAsInt("count", 5));
                globalConfig.setClearLogOption(reader.getAttrAsInt("logOption", 0));
            } else if (ComparatorUtils.equals(tagName ,"ConfigModule")) {
                FSBakRestoreModuleConfig config = getModuleConfig(reader, "ConfigModule");
                FSBackupRestoreModule configModule = new ConfigModule(globalConfig, config);
                // When the database adapter is active, the config module's start flag is switched
                // off after loading, whatever the file says.
                if (FSConfig.getProviderInstance().getDatabaseAdapterAttr().isAdapted()){
                    configModule.getModuleConfig().setStart(false);
                }
                this.setModule(configModule.getModuleName(), configModule);
            } else if (ComparatorUtils.equals(tagName ,"TemplateModule")) {
                FSBakRestoreModuleConfig config = getModuleConfig(reader, "TemplateModule");
                FSBackupRestoreModule templateModule = new TemplateModule(globalConfig, config);
                this.setModule(templateModule.getModuleName(), templateModule);
            } else if (ComparatorUtils.equals(tagName ,"JarModule")) {
                FSBakRestoreModuleConfig config = getModuleConfig(reader, "JarModule");
                FSBackupRestoreModule reportLibModule = new JarModule(globalConfig, config);
                this.setModule(reportLibModule.getModuleName(), reportLibModule);
            } else if (ComparatorUtils.equals(tagName , "PluginModule")) {
                FSBakRestoreModuleConfig config = getModuleConfig(reader, "PluginModule");
                FSBackupRestoreModule pluginModule = new PluginModule(globalConfig, config);
                this.setModule(pluginModule.getModuleName(), pluginModule);
            } else if (ComparatorUtils.equals(tagName , "LogModule")) {
                // The log module uses its own config type, built with the one-month frequency
                // value, instead of getModuleConfig. Its name is set before readXML, in the same
                // order getModuleConfig uses.
                LogModuleConfig logModuleConfig = new LogModuleConfig(FSBackupRestoreConstants.BackupFrequency.ONE_MONTH.getValue());
                logModuleConfig.setModuleName("LogModule");
                logModuleConfig.readXML(reader);
                FSBackupRestoreModule logModule = new LogModule(globalConfig, logModuleConfig);
                this.setModule(logModule.getModuleName(), logModule);
            } else if (ComparatorUtils.equals(tagName , "WholeModule")) {
                FSBakRestoreModuleConfig config = getModuleConfig(reader, "WholeModule");
                FSBackupRestoreModule wholeModule = new WholeModule(globalConfig, config);
                this.setModule(wholeModule.getModuleName(), wholeModule);
            }
        }
    }

    /**
     * The name must be set first because the module config's readXML takes no name from the
     * attributes, and its writeXML later uses the name as the tag.
     */
    private FSBakRestoreModuleConfig getModuleConfig(XMLableReader reader, String moduleName){
        FSBakRestoreModuleConfig moduleConfig = new FSBakRestoreModuleConfig();
        moduleConfig.setModuleName(moduleName);
        moduleConfig.readXML(reader);
        return moduleConfig;
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("backupConfig");
        // The Global element is skipped when the path is null or empty. On the next load the
        // global object then keeps its Java field defaults (null path, zeros) rather than the
        // defaults readXML would apply.
        if (globalConfig != null && StringUtils.isNotEmpty(globalConfig.getGlobalBackupPath())) {
            writer.startTAG("Global").
                    attr("path", globalConfig.getGlobalBackupPath()).
                    attr("freq", globalConfig.getBackupFreq()).
                    attr("capacity", globalConfig.getBackupMaxCapacity()).
                    attr("count", globalConfig.getBackupMaxCount()).
                    attr("logOption", globalConfig.getClearLogOption()).end();
        }
        Iterator<Map.Entry<String, FSBackupRestoreModule>> entries = moduleMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, FSBackupRestoreModule> entry = entries.next();
            // Entries with an empty key are skipped. Every other module writes its own element,
            // tagged with its config's module name.
            if (!entry.getKey().isEmpty()) {
                entry.getValue().getModuleConfig().writeXML(writer);
            }
        }
        writer.end();
    }

    @Override
    public void setGlobalConfig(FSBakRestoreBasicConfig globalConfig) {
        this.globalConfig = globalConfig;
    }

    @Override
    public FSBakRestoreBasicConfig getGlobalConfig() {
        return globalConfig;
    }

    @Override
    public void setModule(String moduleName, FSBackupRestoreModule module) {
        // A null module is logged and not stored, since ConcurrentHashMap rejects null values. A
        // null name would still make put throw NullPointerException.
        if (module != null){
            moduleMap.put(moduleName, module);
        } else {
            FineLoggerFactory.getLogger().error(moduleName + " is null.");
        }
    }

    @Override
    public FSBackupRestoreModule getModule(String moduleName) {
        // Returns null for a name that was never registered, including modules whose tag was
        // absent from the file.
        return moduleMap.get(moduleName);

    }

    /*启动所有模块的定时器
    */
    @Override
    public void startAllTimers(){
        // The map view is weakly consistent, so a module added during the loop may or may not be
        // started. An exception from one startTimer ends the loop for the remaining modules.
        Iterator<Map.Entry<String, FSBackupRestoreModule>> entryIterator = moduleMap.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<String, FSBackupRestoreModule> entry = entryIterator.next();
            entry.getValue().startTimer();
        }
    }

    /*关闭所有模块的定时器
    */
    @Override
    public void shutdownAllTimers(){
        // Same iteration rules as startAllTimers: a concurrently added module may be missed, and
        // one failing shutdownTimer stops the rest.
        Iterator<Map.Entry<String, FSBackupRestoreModule>> entryIterator = moduleMap.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<String, FSBackupRestoreModule> entry = entryIterator.next();
            entry.getValue().shutdownTimer();
        }
    }

}
