/*
 * Answers ecp_re_encode without a session. When "oldKey" matches the current template key and
 * "key" is not blank, it re-encodes the folder already recorded as encoded with the new key. It
 * prints JSON with "success", plus "msg" on failure.
 */
package com.fr.web.core.actions;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Encodes the templates of the encoded folder again with the new key "key", given the key they
 * are encoded with as "oldKey".
 */
public class EcpReEncodeAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "ecp_re_encode";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String key = WebUtils.getHTTPRequestParameter(req, "key");
        JSONObject jo = JSONObject.create();
        // The old key is checked first, so a wrong oldKey is reported as "Wrong key" even when the
        // new key is blank too.
        if (!XMLEncryptUtils.getKEY().equals(WebUtils.getHTTPRequestParameter(req, "oldKey"))) {
            jo.put("success", false).put("msg", "Wrong key");
        } else if (StringUtils.isBlank(key)) {
            jo.put("success", false).put("msg", "No key");
        } else {
            XMLEncryptUtils.setEncoded(key, XMLEncryptUtils.getEncodedPath());
            jo.put("success", true);
        }
        WebUtils.printAsJSON(res, jo);
    }
}
