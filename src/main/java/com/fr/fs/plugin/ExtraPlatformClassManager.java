package com.fr.fs.plugin;

import com.fr.plugin.ExtraClassManager;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.injectable.PluginModule;
import com.fr.plugin.manage.PluginManager;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Hands out what the registered plug-ins provide to the platform, by tag.
 */
public class ExtraPlatformClassManager {
    private static final ExtraPlatformClassManager INSTANCE = new ExtraPlatformClassManager();

    public static ExtraPlatformClassManager getInstance() {
        return INSTANCE;
    }

    public <T> Set<T> getArray(String tag) {
        return ExtraClassManager.getInstance().getArray(tag);
    }

    /**
     * The first thing registered under the tag, or null.
     */
    public Object getSingle(String tag) {
        return ExtraClassManager.getInstance().getSingle(tag);
    }

    /**
     * The first thing each plug-in registered under the tag, by plug-in id.
     */
    @SuppressWarnings("unchecked")
    public <T> Map<String, T> collectImmutableMap(String tag) {
        Map<String, T> map = new LinkedHashMap<String, T>();
        for (PluginContext context : PluginManager.getContexts(c -> c.contain(PluginModule.ExtraCore, tag))) {
            map.put(context.getMarker().getPluginID(), (T) context.getRuntime().get(PluginModule.ExtraCore, tag).iterator().next());
        }
        return Collections.unmodifiableMap(map);
    }
}
