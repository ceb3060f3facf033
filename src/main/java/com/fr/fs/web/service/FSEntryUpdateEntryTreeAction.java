/*
 * Handles update_entry_tree. It builds the entry tree from BaseEntry.ROOT_ID with
 * EntryManager.createTree and writes it as JSON.
 */
package com.fr.fs.web.service;

import com.fr.fs.web.platform.entry.BaseEntry;
import com.fr.fs.web.platform.entry.EntryManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The whole directory anew: each folder with its content as ChildNodes.
 */
public class FSEntryUpdateEntryTreeAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "update_entry_tree";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // No request parameter is read, so the tree always starts at the root, whatever the caller
        // sends.
        WebUtils.printAsJSON(res, EntryManager.createTree(BaseEntry.ROOT_ID));
    }
}
