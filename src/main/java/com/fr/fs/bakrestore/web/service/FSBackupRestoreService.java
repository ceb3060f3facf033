/*
 * Dispatches the backup and restore web commands. process reads cmd and module, then finds the
 * module by comparing its backup folder name for each of the fixed module names, and runs the
 * command on that module or on the global config. get_config and list print JSON and return at
 * once. The other commands fall through to print a plain-text result, and an exception's message
 * takes the place of that result. set_config updates the timers and then writes the settings file.
 */
package com.fr.fs.bakrestore.web.service;

import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreBasicConfig;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreManagerProvider;
import com.fr.fs.bakrestore.web.service.xml.FSBakRestoreXMLFileManager;
import com.fr.json.JSONArray;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers op=fs_bakrestore. The module parameter names a module by its backup folder (all_bakup,
 * config_bakup, jar_bakup, log_bakup, plugins_bakup, reportlets_bakup); without it get_config and
 * set_config work on the global config. manual=true picks the manual backups, else the automatic
 * ones. Actions answer "success", or the failure or the module's message as plain text.
 */
public class FSBackupRestoreService extends NoSessionIDService {

    /**
     * These are the names the manager knows the modules by; findModule and the global set_config
     * both walk them in this order.
     */
    private static final String[] MODULE_NAMES = {
            "WholeModule", "ConfigModule", "JarModule", "LogModule", "PluginModule", "TemplateModule"};

    public String actionOP() {
        return "fs_bakrestore";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
        String moduleFolder = WebUtils.getHTTPRequestParameter(req, "module");
        FSBakRestoreManagerProvider manager = FSBakRestoreXMLFileManager.getInstance();
        FSBackupRestoreModule module = findModule(manager, moduleFolder);
        // A missing or unmatched module is rejected. The exception is get_config or set_config
        // with no module parameter at all, which then act on the global config. An unmatched
        // folder name is still rejected for those two commands.
        if (module == null && !(moduleFolder == null && ("get_config".equals(cmd) || "set_config".equals(cmd)))) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown module: " + moduleFolder);
            return;
        }
        boolean manual = WebUtils.getHTTPRequestBoolParameter(req, "manual");
        String name = WebUtils.getHTTPRequestParameter(req, "name");
        // A missing name becomes empty, so backup, rename and restore get an empty string instead
        // of null.
        name = name == null ? "" : name;
        String result = "success";
        try {
            // String.valueOf turns a missing cmd into the text "null", so it reaches the default
            // case instead of making the switch throw.
            switch (String.valueOf(cmd)) {
                case "get_config":
                    WebUtils.printAsJSON(res, module == null ? manager.getGlobalConfig().createJSONObject()
                            : module.getModuleConfig().createJSONObject());
                    return;
                case "set_config":
                    setConfig(manager, module, req);
                    break;
                case "backup":
                    // retain is the days of log rows a log backup keeps; missing, the module's default.
                    if (!module.manualBackup(name, WebUtils.getHTTPRequestIntParameter(req, "retain"))) {
                        result = "fail";
                    }
                    break;
                case "list":
                    JSONArray names = new JSONArray();
                    for (String backup : module.listBackup(manual)) {
                        names.put(backup);
                    }
                    WebUtils.printAsJSON(res, names);
                    return;
                case "measure":
                    result = module.measureBackup(manual);
                    break;
                case "rename":
                    module.manualRename(name, WebUtils.getHTTPRequestParameter(req, "newName"));
                    break;
                case "delete":
                    // Takes every name parameter, so one request can delete several backups; with
                    // none, an empty array is passed.
                    String[] backups = req.getParameterValues("name");
                    module.deleteBackup(manual, backups == null ? new String[0] : backups);
                    break;
                case "restore":
                    result = module.restoreBackup(manual, name);
                    break;
                default:
                    res.sendError(HttpServletResponse.SC_BAD_REQUEST, "Unknown cmd: " + cmd);
                    return;
            }
        } catch (Exception e) {
            // A failing module call is reported as its exception message in place of "success".
            result = e.getMessage();
        }
        WebUtils.printAsString(res, result);
    }

    /**
     * Takes the module's or the global settings from the request, reschedules the timers they
     * govern and writes the file.
     */
    private static void setConfig(FSBakRestoreManagerProvider manager, FSBackupRestoreModule module,
                                  HttpServletRequest req) {
        if (module != null) {
            module.getModuleConfig().getConfigFromHttpRequest(req);
            module.updateTimer();
        } else {
            FSBakRestoreBasicConfig globalConfig = manager.getGlobalConfig();
            globalConfig.getConfigFromHttpRequest(req);
            manager.setGlobalConfig(globalConfig);
            for (String moduleName : MODULE_NAMES) {
                FSBackupRestoreModule each = manager.getModule(moduleName);
                // A name the manager has no module for is skipped.
                if (each != null) {
                    each.updateTimer();
                }
            }
        }
        manager.writeResource();
    }

    private static FSBackupRestoreModule findModule(FSBakRestoreManagerProvider manager, String folder) {
        for (String moduleName : MODULE_NAMES) {
            FSBackupRestoreModule module = manager.getModule(moduleName);
            // folder is the argument to equals, so a null module parameter matches nothing and
            // gives null.
            if (module != null && module.getBackupFolderName().equals(folder)) {
                return module;
            }
        }
        return null;
    }
}
