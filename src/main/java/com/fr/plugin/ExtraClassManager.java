package com.fr.plugin;

import com.fr.plugin.context.PluginContext;
import com.fr.plugin.injectable.PluginModule;
import com.fr.plugin.manage.PluginFilter;
import com.fr.plugin.manage.PluginManager;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Hands out what the registered plug-ins provide to the platform's core, by tag.
 */
public class ExtraClassManager implements ExtraClassManagerProvider {

    private static final ExtraClassManager INSTANCE = new ExtraClassManager();
    private static final PluginFilter ALL = context -> true;

    private ExtraClassManager() {
    }

    public static ExtraClassManager getInstance() {
        return INSTANCE;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Set<T> getArray(String tag) {
        Set<T> set = new LinkedHashSet<T>();
        for (PluginContext context : PluginManager.getContexts(ALL)) {
            set.addAll((Set<T>) context.getRuntime().get(PluginModule.ExtraCore, tag));
        }
        return set;
    }

    /**
     * The first thing registered under the tag, or null.
     */
    public Object getSingle(String tag) {
        Set<Object> set = getArray(tag);
        return set.isEmpty() ? null : set.iterator().next();
    }

    /**
     * The table mappers plug-ins add to the platform database, registered under "ObjectTableMapper".
     */
    public Set<Object> getExtraObjectTableMappers() {
        return getArray("ObjectTableMapper");
    }
}
