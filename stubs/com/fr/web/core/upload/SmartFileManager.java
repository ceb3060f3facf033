// Stand-in for the report/form engine (renderer): the files uploaded to reports, kept in <work folder>/upload by key.
package com.fr.web.core.upload;

import com.fr.workspace.WorkContext;

import java.io.File;

public class SmartFileManager {

    private static final SmartFileManager INSTANCE = new SmartFileManager();

    public static SmartFileManager getInstance() {
        return INSTANCE;
    }

    /**
     * Deletes the file kept under that key; only the key's last name is used, so no other folder is reached.
     */
    public void removeFile(String key) {
        if (key != null) {
            new File(new File(WorkContext.getCurrent().getPath(), "upload"), new File(key).getName()).delete();
        }
    }
}
