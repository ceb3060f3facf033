package com.fr.fs.web.service;

import com.fr.fs.web.platform.entry.BaseEntry;
import com.fr.fs.web.platform.entry.EntryManager;
import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Adds each template of paths (a JSON array of paths under reportlets) as a reportlet entry of
 * the folder parentId, named after its file, and writes the new entries.
 */
public class FSEntryAddReportProcessAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "add_report_process";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long parentId = EntryManager.toID(WebUtils.getHTTPRequestParameter(req, "parentId"));
        JSONArray paths = new JSONArray(WebUtils.getHTTPRequestParameter(req, "paths"));
        JSONArray added = new JSONArray();
        for (int i = 0; i < paths.length(); i++) {
            String path = paths.getString(i);
            String name = path.substring(path.lastIndexOf('/') + 1);
            int dot = name.lastIndexOf('.');
            added.put(EntryManager.add(EntryManager.create(BaseEntry.REPORTLET, parentId,
                    dot > 0 ? name.substring(0, dot) : name, null, path)).createJSONConfig());
        }
        WebUtils.printAsJSON(res, added);
    }
}
