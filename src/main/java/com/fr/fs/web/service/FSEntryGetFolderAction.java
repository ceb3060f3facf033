package com.fr.fs.web.service;

import com.fr.fs.web.platform.entry.EntryManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The folders in the folder parentId (the root where it is missing), by sort index.
 */
public class FSEntryGetFolderAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_folder";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        WebUtils.printAsJSON(res, EntryManager.toJSON(EntryManager.getFolders(
                EntryManager.toID(WebUtils.getHTTPRequestParameter(req, "parentId")))));
    }
}
