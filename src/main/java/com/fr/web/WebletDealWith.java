package com.fr.web;

import com.fr.io.exporter.HTMLExporter;
import com.fr.web.weblet.Weblet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers a request with a weblet's page.
 */
public class WebletDealWith {

    private WebletDealWith() {
    }

    /**
     * Writes the weblet's book for the request as an HTML page.
     */
    public static void dealWithWeblet(HttpServletRequest req, HttpServletResponse res, Weblet weblet) throws Exception {
        res.setContentType("text/html;charset=UTF-8");
        new HTMLExporter().export(res.getOutputStream(), weblet.createResultWorkBook(req));
    }
}
