package com.fr.plugin.observer;

/**
 * How long a plug-in listener lives: as long as the servlet context.
 */
public enum PluginListenerScope {
    ServletContextScope
}
