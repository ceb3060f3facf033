package com.fr.plugin.context;

import com.fr.plugin.injectable.PluginModule;

/**
 * A plug-in known to the platform: its id, name and what it provides.
 */
public class PluginContext {

    private final PluginMarker marker;
    private final String name;
    private final PluginRuntime runtime = new PluginRuntime();

    public PluginContext(String id, String name) {
        this.marker = new PluginMarker(id);
        this.name = name;
    }

    public String getID() {
        return marker.getPluginID();
    }

    public String getName() {
        return name;
    }

    public PluginMarker getMarker() {
        return marker;
    }

    public PluginRuntime getRuntime() {
        return runtime;
    }

    /**
     * True when the plug-in provides something under the tag, in any module.
     */
    public boolean contain(String tag) {
        return runtime.contain(tag);
    }

    public boolean contain(PluginModule module, String tag) {
        return !runtime.get(module, tag).isEmpty();
    }
}
