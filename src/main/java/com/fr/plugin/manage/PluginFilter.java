/*
 * PluginManager.getContexts keeps exactly the contexts for which accept returns true.
 */
package com.fr.plugin.manage;

import com.fr.plugin.context.PluginContext;

/**
 * Picks plug-ins.
 */
public interface PluginFilter {

    boolean accept(PluginContext context);
}
