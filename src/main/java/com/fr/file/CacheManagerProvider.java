/*
 * Gets and sets the template cache configuration and the alwaysReloadTpl flag.
 */
package com.fr.file;

import com.fr.cache.CacheConfiguration;

/**
 * The template cache settings.
 */
public interface CacheManagerProvider {

    CacheConfiguration getDbConfig();

    void setDbConfig(CacheConfiguration config);

    boolean isAlwaysReloadTpl();

    void setAlwaysReloadTpl(boolean alwaysReloadTpl);
}
