package com.fr.fs.web.service;

import com.fr.fs.web.platform.entry.BaseEntry;
import com.fr.fs.web.platform.entry.EntryManager;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Orders the reportlets, files and URLs of a folder as tids lists them, comma separated, each
 * as its type and id (see FSEntryService.dealWithEntryInfo).
 */
public class FSModifyForSortAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "modify_sort";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        List<BaseEntry> entries = new ArrayList<BaseEntry>();
        for (String tid : WebUtils.getHTTPRequestParameter(req, "tids").split(",")) {
            entries.add(EntryManager.getExistingEntry(FSEntryService.dealWithEntryInfo(tid.trim())));
        }
        EntryManager.sort(entries);
    }
}
