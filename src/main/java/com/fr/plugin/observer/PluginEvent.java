/*
 * Carries the plug-in context that PluginManager hands to listeners when it registers or
 * unregisters that plug-in.
 */
package com.fr.plugin.observer;

import com.fr.plugin.context.PluginContext;

/**
 * A plug-in started or is stopping.
 */
public class PluginEvent {

    private final PluginContext context;

    public PluginEvent(PluginContext context) {
        this.context = context;
    }

    public PluginContext getContext() {
        return context;
    }
}
