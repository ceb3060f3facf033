/*
 * Handles modify_entry_parent. It resolves the tid parameter to an existing entry through
 * FSEntryService.dealWithEntryInfo, moves it under the folder given by parentId with
 * EntryManager.move, and writes the entry's JSON config.
 */
package com.fr.fs.web.service;

import com.fr.fs.web.platform.entry.BaseEntry;
import com.fr.fs.web.platform.entry.EntryManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Moves the entry tid (a folder too) into the folder parentId, and writes it.
 */
public class FSModifyEntryParentAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "modify_entry_parent";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        BaseEntry entry = EntryManager.getExistingEntry(FSEntryService.dealWithEntryInfo(
                WebUtils.getHTTPRequestParameter(req, "tid")));
        EntryManager.move(entry, EntryManager.toID(WebUtils.getHTTPRequestParameter(req, "parentId")));
        // The JSON is built after the move, from the same entry object that was passed to move.
        WebUtils.printAsJSON(res, entry.createJSONConfig());
    }
}
