package com.fr.web.core.actions;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The encoding state: whether the templates are encoded and the folder it was set on.
 */
public class EcpStateAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "ecp_state";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        WebUtils.printAsJSON(res, JSONObject.create().put("encoded", XMLEncryptUtils.isCptEncoded())
                .put("path", XMLEncryptUtils.getEncodedPath()));
    }
}
