/*
 * Answers ecp_files without a session with a JSON array of the .cpt and .frm files under the
 * folder "path". listTemplates finds them by recursing through every sub folder and names each by
 * its path relative to that folder.
 */
package com.fr.web.core.actions;

import com.fr.json.JSONArray;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The templates (.cpt, .frm) inside the folder "path" and its sub folders, by their paths relative to it.
 */
public class EcpFilesAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "ecp_files";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONArray files = JSONArray.create();
        String path = WebUtils.getHTTPRequestParameter(req, "path");
        if (path != null) {
            // The empty first prefix makes <path>/a/b.cpt appear as "a/b.cpt"; each sub folder
            // level adds "/" as the separator.
            listTemplates(new File(path), "", files);
        }
        WebUtils.printAsJSON(res, files);
    }

    private void listTemplates(File dir, String prefix, JSONArray files) {
        File[] children = dir.listFiles();
        // listFiles gives null when dir is not a folder or cannot be read, so such a path ends the
        // branch and yields nothing.
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = prefix + child.getName();
            if (child.isDirectory()) {
                listTemplates(child, name + "/", files);
            } else if (name.endsWith(".cpt") || name.endsWith(".frm")) {
                files.put(name);
            }
        }
    }
}
