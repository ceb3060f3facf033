/*
 * Keeps one eagerly built map from data set names to data sets and exposes only its names.
 */
package com.fr.file;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The server's data sets, by name.
 */
public class DatasourceManager {

    private static final DatasourceManager INSTANCE = new DatasourceManager();

    /**
     * The skip-list map keeps the names sorted and lets iteration run while others change it,
     * without ConcurrentModificationException.
     */
    private final Map<String, Object> tableDataMap = new ConcurrentSkipListMap<String, Object>();

    private DatasourceManager() {
    }

    public static DatasourceManager getProviderInstance() {
        return INSTANCE;
    }

    public Iterator<String> getTableDataNameIterator() {
        return tableDataMap.keySet().iterator();
    }
}
