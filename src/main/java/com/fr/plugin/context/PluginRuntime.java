package com.fr.plugin.context;

import com.fr.plugin.injectable.PluginModule;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * What a plug-in provides, by module and tag.
 */
public class PluginRuntime {

    private final Map<PluginModule, Map<String, Set<Object>>> extras = new ConcurrentHashMap<PluginModule, Map<String, Set<Object>>>();

    public void add(PluginModule module, String tag, Object extra) {
        extras.computeIfAbsent(module, k -> new ConcurrentHashMap<String, Set<Object>>())
                .computeIfAbsent(tag, k -> new CopyOnWriteArraySet<Object>()).add(extra);
    }

    /**
     * What the plug-in provides under the tag in the module; an empty set when nothing.
     */
    public Set<?> get(PluginModule module, String tag) {
        Map<String, Set<Object>> tags = extras.get(module);
        Set<Object> set = tags == null ? null : tags.get(tag);
        return set == null ? Collections.emptySet() : Collections.unmodifiableSet(set);
    }

    /**
     * True when the plug-in provides something under the tag, in any module.
     */
    public boolean contain(String tag) {
        for (Map<String, Set<Object>> tags : extras.values()) {
            if (tags.containsKey(tag)) {
                return true;
            }
        }
        return false;
    }
}
