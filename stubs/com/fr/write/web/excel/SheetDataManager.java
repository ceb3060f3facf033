// Stand-in for the report/form engine (renderer): the sheets of Excel files imported into reports, kept in memory by key.
package com.fr.write.web.excel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SheetDataManager {

    private static final SheetDataManager INSTANCE = new SheetDataManager();

    private final Map<String, Object> data = new ConcurrentHashMap<String, Object>();

    public static SheetDataManager getInstance() {
        return INSTANCE;
    }

    public void removeDataByKey(String key) {
        if (key != null) {
            data.remove(key);
        }
    }
}
