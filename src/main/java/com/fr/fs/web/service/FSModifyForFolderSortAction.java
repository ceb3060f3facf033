/*
 * Handles modify_folder_sort. It splits ids on commas, looks up each piece as an existing FOLDER
 * entry, and hands the list, in that order, to EntryManager.sort. No response body is written.
 */
package com.fr.fs.web.service;

import com.fr.fs.cache.EntryTypeAndID;
import com.fr.fs.web.platform.entry.BaseEntry;
import com.fr.fs.web.platform.entry.EntryManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Orders the folders of a folder as ids lists them, comma separated.
 */
public class FSModifyForFolderSortAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "modify_folder_sort";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        List<BaseEntry> folders = new ArrayList<BaseEntry>();
        // Unlike modify_sort, the pieces are not trimmed, so "3, 4" passes " 4" to toID.
        for (String id : WebUtils.getHTTPRequestParameter(req, "ids").split(",")) {
            folders.add(EntryManager.getExistingEntry(EntryTypeAndID.getInstance(BaseEntry.FOLDER, EntryManager.toID(id))));
        }
        EntryManager.sort(folders);
    }
}
