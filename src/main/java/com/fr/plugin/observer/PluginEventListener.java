package com.fr.plugin.observer;

/**
 * Hears of plug-ins starting or stopping.
 */
public abstract class PluginEventListener {

    private final PluginListenerScope scope;

    public PluginEventListener(PluginListenerScope scope) {
        this.scope = scope;
    }

    public abstract void on(PluginEvent event);
}
