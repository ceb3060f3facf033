/*
 * Handles remove_report. It turns the tid parameter into a type-and-id key with
 * FSEntryService.dealWithEntryInfo, fetches that existing entry and removes it, writing no
 * response body.
 */
package com.fr.fs.web.service;

import com.fr.fs.web.platform.entry.EntryManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Removes the reportlet, file or URL entry tid (its type and id, see FSEntryService.dealWithEntryInfo).
 */
public class FSEntryRemoveReportAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "remove_report";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Unlike remove_folder, the entry type comes from tid itself rather than being fixed here.
        EntryManager.remove(EntryManager.getExistingEntry(FSEntryService.dealWithEntryInfo(
                WebUtils.getHTTPRequestParameter(req, "tid"))));
    }
}
