package com.fr.base;

import com.fr.web.FRServer;

/**
 * The server's web settings; the servlet mapping is set through
 * {@link ConfigManager#setServletMapping(String)}.
 */
public class ServerConfig {

    static final String SERVLET_MAPPING = "servletMapping";
    private static final ServerConfig INSTANCE = new ServerConfig();

    private ServerConfig() {
    }

    public static ServerConfig getInstance() {
        return INSTANCE;
    }

    public String getReportServletMapping() {
        return ConfigManager.getProviderInstance().get(SERVLET_MAPPING, FRServer.SERVLET_PATH.substring(1));
    }
}
