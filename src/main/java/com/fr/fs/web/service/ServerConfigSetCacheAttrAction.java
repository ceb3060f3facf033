/*
 * Applies cache settings for "sc_cache_set". After the privilege check, it reads the current DB
 * cache configuration and overwrites its size limit, eviction policy, idle time and live time from
 * request parameters. It then sets the always-reload-template flag and stores the configuration
 * back. The response body is left empty.
 */
package com.fr.fs.web.service;

import com.fr.cache.CacheConfiguration;
import com.fr.file.CacheManager;
import com.fr.file.CacheManagerProvider;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置缓存.
 */
public class ServerConfigSetCacheAttrAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	long userId = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userId, 5L)) {
            throw new NoPrivilegeException();
        }
        PrintWriter pw = WebUtils.createPrintWriter(res);
        CacheManagerProvider cmProvider = CacheManager.getProviderInstance();
        CacheConfiguration config = cmProvider.getDbConfig();
        // Integer.parseInt and Long.parseLong throw NumberFormatException on a missing or
        // non-numeric value. That happens before setDbConfig, so nothing is stored through it in
        // that case.
        config.setMaxElementsInMemory(Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "maximum")));
        config.setMemoryStoreEvictionPolicy(WebUtils.getHTTPRequestParameter(req, "principle"));
        config.setTimeToIdleSeconds(Long.parseLong(WebUtils.getHTTPRequestParameter(req, "idle")));
        config.setTimeToLiveSeconds(Long.parseLong(WebUtils.getHTTPRequestParameter(req, "live")));
        cmProvider.setAlwaysReloadTpl(Boolean.valueOf(WebUtils.getHTTPRequestParameter(req, "reload")));

        // The changed configuration is handed back to the provider explicitly rather than relying
        // on the object returned by getDbConfig.
        cmProvider.setDbConfig(config);

        pw.flush();
        pw.close();
    }

    public String getCMD() {
        return "sc_cache_set";
    }
}
