package com.fr.plugin.injectable;

import com.fr.plugin.ExtraClassManager;

/**
 * The parts of the platform that plug-ins extend; each has an agent that hands out the extensions.
 */
public enum PluginModule {
    ExtraCore;

    /**
     * The module's agent: for ExtraCore, the {@link ExtraClassManager}.
     */
    public static Object getAgent(PluginModule module) {
        return module == ExtraCore ? ExtraClassManager.getInstance() : null;
    }
}
