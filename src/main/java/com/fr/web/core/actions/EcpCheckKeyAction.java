/*
 * Answers ecp_check_key without a session with JSON {"valid": ...}, true only when the "key"
 * parameter equals the current template key exactly.
 */
package com.fr.web.core.actions;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Whether "key" is the key the templates are encoded with.
 */
public class EcpCheckKeyAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "ecp_check_key";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String key = WebUtils.getHTTPRequestParameter(req, "key");
        // A request with no "key" parameter compares as not equal, so it gives false.
        WebUtils.printAsJSON(res, JSONObject.create().put("valid", XMLEncryptUtils.getKEY().equals(key)));
    }
}
