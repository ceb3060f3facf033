/*
 * Answers the templates under the reportlets folder as a tree built by ReportWebUtils.
 */
package com.fr.fs.web.service;

import com.fr.file.filetree.FileNode;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.core.IdGenerator;
import com.fr.web.core.ReportWebUtils;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The templates under reportlets, as the nodes of a tree.
 */
public class FSSetAuthGetAllReportAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_all_report";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Only the cpt and frm extensions are listed, and each request builds its tree with a new
        // IdGenerator.
        WebUtils.printAsJSON(res, ReportWebUtils.getReportletsOfCurrentEnv(FileNode.list("reportlets"), new IdGenerator(), "cpt,frm"));
    }
}
