package com.fr.fs.web.service;

import com.fr.fs.web.platform.entry.BaseEntry;
import com.fr.fs.web.platform.entry.EntryManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Adds the template at path (under reportlets) as the reportlet entry displayName, with its description, to the folder parentId, and writes it.
 */
public class FSEntryAddReportAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "add_report";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        WebUtils.printAsJSON(res, EntryManager.add(EntryManager.create(BaseEntry.REPORTLET,
                EntryManager.toID(WebUtils.getHTTPRequestParameter(req, "parentId")),
                WebUtils.getHTTPRequestParameter(req, "displayName"),
                WebUtils.getHTTPRequestParameter(req, "description"),
                WebUtils.getHTTPRequestParameter(req, "path"))).createJSONConfig());
    }
}
