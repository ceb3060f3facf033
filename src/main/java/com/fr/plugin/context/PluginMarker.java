/*
 * Keeps a plug-in's id, set once; PluginContext.getID reads it from here.
 */
package com.fr.plugin.context;

/**
 * Names a plug-in.
 */
public class PluginMarker {

    private final String pluginID;

    public PluginMarker(String pluginID) {
        this.pluginID = pluginID;
    }

    public String getPluginID() {
        return pluginID;
    }
}
