package com.fr.fs.web.service;

import com.fr.file.filetree.FileNode;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;
import com.fr.workspace.WorkContext;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The folders and files in the folder path of reportlets (reportlets itself where it is
 * missing), each with its path under reportlets, as a reportlet entry takes it.
 */
public class FSEntryGetFilesAction extends ActionNoSessionCMD {

    private static final String REPORTLETS = "reportlets";

    @Override
    public String getCMD() {
        return "get_files";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        new File(WorkContext.getCurrent().getPath(), REPORTLETS).mkdirs();
        String path = WebUtils.getHTTPRequestParameter(req, "path");
        JSONArray files = new JSONArray();
        for (FileNode node : FileNode.list(StringUtils.isEmpty(path) ? REPORTLETS : REPORTLETS + "/" + path)) {
            files.put(JSONObject.create().put("text", node.getName())
                    .put("path", node.getEnvPath().substring(REPORTLETS.length() + 1)).put("isParent", node.isDirectory()));
        }
        WebUtils.printAsJSON(res, files);
    }
}
