package com.fr.web.core.actions;

import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The start page while the templates are not encoded: the page to choose a folder and set a key.
 */
public class EcpStartAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "ecp_start";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        WebUtils.writeOutTemplate("/com/fr/web/html/ecp_encode.html", res, new HashMap());
    }
}
