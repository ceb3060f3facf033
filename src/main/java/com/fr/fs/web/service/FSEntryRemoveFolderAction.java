/*
 * Handles remove_folder. It looks up the existing FOLDER entry for the id parameter and passes it
 * to EntryManager.remove, writing nothing to the response.
 */
package com.fr.fs.web.service;

import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.web.platform.entry.BaseEntry;
import com.fr.fs.web.platform.entry.EntryManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Removes the folder id with everything in it.
 */
public class FSEntryRemoveFolderAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "remove_folder";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The id is paired with the FOLDER type before the lookup, so only a folder id is looked
        // up here.
        EntryManager.remove(EntryManager.getExistingEntry(EntryTypeAndID.getInstance(BaseEntry.FOLDER,
                EntryManager.toID(WebUtils.getHTTPRequestParameter(req, "id")))));
    }
}
