/*
 * Loads the template cache settings from the work folder's "cache" settings once, on the first
 * getProviderInstance call, into a single CacheConfiguration. Setters change that object in place
 * and write the whole property set back. The work folder is read only at creation, so a later
 * change of folder is not picked up.
 */
package com.fr.file;

import com.fr.cache.CacheConfiguration;
import com.fr.workspace.WorkContext;

import java.util.Properties;

/**
 * The template cache settings, kept in resources/cache.properties of the work folder.
 */
public class CacheManager implements CacheManagerProvider {

    private static final String FILE = "cache";
    private static CacheManager instance;

    private final Properties props = WorkContext.getCurrent().readSettings(FILE);
    private final CacheConfiguration dbConfig = new CacheConfiguration();

    private CacheManager() {
        // Each key missing from the file falls back to the value the fresh CacheConfiguration
        // already holds, so an empty file keeps its defaults; a malformed number throws
        // NumberFormatException, getProviderInstance fails, and instance stays null for a later
        // retry.
        dbConfig.setMaxElementsInMemory(Integer.parseInt(props.getProperty("maxElementsInMemory",
                String.valueOf(dbConfig.getMaxElementsInMemory()))));
        dbConfig.setMemoryStoreEvictionPolicy(props.getProperty("memoryStoreEvictionPolicy",
                dbConfig.getMemoryStoreEvictionPolicy().name()));
        dbConfig.setTimeToIdleSeconds(Long.parseLong(props.getProperty("timeToIdleSeconds",
                String.valueOf(dbConfig.getTimeToIdleSeconds()))));
        dbConfig.setTimeToLiveSeconds(Long.parseLong(props.getProperty("timeToLiveSeconds",
                String.valueOf(dbConfig.getTimeToLiveSeconds()))));
    }

    public static synchronized CacheManagerProvider getProviderInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public CacheConfiguration getDbConfig() {
        return dbConfig;
    }

    /**
     * Takes over the given values and stores them.
     */
    public synchronized void setDbConfig(CacheConfiguration config) {
        // The values are copied into the existing dbConfig rather than replacing it, so anyone
        // holding the object from getDbConfig sees them.
        dbConfig.setMaxElementsInMemory(config.getMaxElementsInMemory());
        dbConfig.setMemoryStoreEvictionPolicy(config.getMemoryStoreEvictionPolicy().name());
        dbConfig.setTimeToIdleSeconds(config.getTimeToIdleSeconds());
        dbConfig.setTimeToLiveSeconds(config.getTimeToLiveSeconds());
        props.setProperty("maxElementsInMemory", String.valueOf(config.getMaxElementsInMemory()));
        props.setProperty("memoryStoreEvictionPolicy", config.getMemoryStoreEvictionPolicy().name());
        props.setProperty("timeToIdleSeconds", String.valueOf(config.getTimeToIdleSeconds()));
        props.setProperty("timeToLiveSeconds", String.valueOf(config.getTimeToLiveSeconds()));
        WorkContext.getCurrent().writeSettings(FILE, props);
    }

    public boolean isAlwaysReloadTpl() {
        // Read from the properties on each call; a missing key means false.
        return Boolean.parseBoolean(props.getProperty("alwaysReloadTpl", "false"));
    }

    public synchronized void setAlwaysReloadTpl(boolean alwaysReloadTpl) {
        props.setProperty("alwaysReloadTpl", String.valueOf(alwaysReloadTpl));
        WorkContext.getCurrent().writeSettings(FILE, props);
    }
}
