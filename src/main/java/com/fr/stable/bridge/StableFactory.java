package com.fr.stable.bridge;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Where the platform's parts register the classes and objects that other parts look up by name.
 */
public class StableFactory {

    private static final Map<String, Class<?>> CLASSES = new ConcurrentHashMap<String, Class<?>>();
    private static final Map<String, Object> OBJECTS = new ConcurrentHashMap<String, Object>();
    private static final Map<String, Set<Object>> COLLECTIONS = new ConcurrentHashMap<String, Set<Object>>();

    private StableFactory() {
    }

    /**
     * Replaces any class registered under the name.
     */
    public static void registerMarkedClass(String name, Class<?> clazz) {
        CLASSES.put(name, clazz);
    }

    /**
     * Replaces any object registered under the name.
     */
    public static void registerMarkedObject(String name, Object object) {
        OBJECTS.put(name, object);
    }

    /**
     * Adds the object to those registered under the name.
     */
    public static void registerMarkedObjectToCollection(String name, Object object) {
        COLLECTIONS.computeIfAbsent(name, k -> new CopyOnWriteArraySet<Object>()).add(object);
    }
}
