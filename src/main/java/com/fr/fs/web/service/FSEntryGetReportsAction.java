package com.fr.fs.web.service;

import com.fr.fs.web.platform.entry.EntryManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The reportlets, files and URLs in the folder parentId (the root where it is missing), by sort index.
 */
public class FSEntryGetReportsAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_reports";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        WebUtils.printAsJSON(res, EntryManager.toJSON(EntryManager.getEntries(
                EntryManager.toID(WebUtils.getHTTPRequestParameter(req, "parentId")))));
    }
}
