/*
 * Handles edit_folder. It looks up an existing FOLDER entry by the id parameter, overwrites its
 * display name and description from the request, stores it with EntryManager.update, and writes
 * the entry's JSON config back.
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
 * Renames the folder id to displayName and sets its description, and writes it.
 */
public class FSEntryEditFolderAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "edit_folder";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The id is paired with the FOLDER type before the lookup, so only folders are searched.
        BaseEntry folder = EntryManager.getExistingEntry(EntryTypeAndID.getInstance(BaseEntry.FOLDER,
                EntryManager.toID(WebUtils.getHTTPRequestParameter(req, "id"))));
        folder.setDisplayName(WebUtils.getHTTPRequestParameter(req, "displayName"));
        folder.setDescription(WebUtils.getHTTPRequestParameter(req, "description"));
        // Update runs after both setters, so one call stores the new name and description together
        // before the JSON is written.
        EntryManager.update(folder);
        WebUtils.printAsJSON(res, folder.createJSONConfig());
    }
}
