package com.fr.fs.control;

import com.fr.fs.base.entity.Folder;
import com.fr.fs.dao.EntryDAO;

/**
 * The folders of the platform's entry tree, in the platform database.
 */
public class EntryControl {
    private static final Folder ROOT = new Folder(Folder.ROOT_ID, -1, "");
    private static EntryControl instance;

    private final EntryDAO<Folder> folderDAO = new EntryDAO<Folder>(Folder.class, Folder.TABLE_MAPPER) {
    };

    public static synchronized EntryControl getInstance() {
        if (instance == null) {
            instance = new EntryControl();
        }
        return instance;
    }

    /**
     * The folder of the id, the root for 0; null where there is none.
     */
    public Folder getFolderNode(long id) {
        return id == Folder.ROOT_ID ? ROOT : folderDAO.findByID(id);
    }
}
