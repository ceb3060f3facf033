/*
 * Interns entry type and id pairs so that each pair has one shared instance, usable as a key for
 * EntryManager.getEntry.
 */
package com.fr.fs.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An entry's type and id; equal pairs share one instance.
 */
public final class EntryTypeAndID {
    private static final Map<String, EntryTypeAndID> CACHE = new ConcurrentHashMap<String, EntryTypeAndID>();

    private final int type;
    private final long id;

    private EntryTypeAndID(int type, long id) {
        this.type = type;
        this.id = id;
    }

    public static EntryTypeAndID getInstance(int type, long id) {
        // Keys the cache by text, so type 2 with id 15 becomes "2:15". computeIfAbsent on the
        // concurrent map creates at most one instance per key, even across threads.
        return CACHE.computeIfAbsent(type + ":" + id, k -> new EntryTypeAndID(type, id));
    }

    public int getType() {
        return type;
    }

    public long getID() {
        return id;
    }
}
