/*
 * Answers get_filter_posts with the JSON array of stored posts whose name contains the request's
 * keyword, compared in lower case.
 */
package com.fr.fs.web.service;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The posts whose name holds the "keyword".
 */
public class FSSetAuthGetFilterPostsAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "get_filter_posts";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // A missing or empty keyword matches every post, because matches returns true for an empty
        // keyword.
        WebUtils.printAsJSON(res, FSSetAuthUtils.posts(WebUtils.getHTTPRequestParameter(req, "keyword")));
    }
}
