package com.fr.fs.control;

import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.web.platform.entry.BaseEntry;
import com.fr.fs.web.platform.entry.EntryManager;
import com.fr.fs.web.platform.entry.FolderEntry;

/**
 * The folders of the platform's directory, as EntryManager keeps them.
 */
public class EntryControl {
    private static final BaseEntry ROOT = new FolderEntry();
    private static EntryControl instance;

    public static synchronized EntryControl getInstance() {
        if (instance == null) {
            instance = new EntryControl();
        }
        return instance;
    }

    /**
     * The folder of the id, the (not stored) root for 0; null where there is none.
     */
    public BaseEntry getFolderNode(long id) {
        return id == BaseEntry.ROOT_ID ? ROOT : EntryManager.getEntry(EntryTypeAndID.getInstance(BaseEntry.FOLDER, id));
    }
}
