package com.fr.web.core.actions;

import com.fr.base.io.XMLEncryptUtils;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Encodes the templates of the folder "path" with the key "key". Once a key is set, only a
 * re-encode with that key changes it.
 */
public class EcpEncodeAction extends ActionNoSessionCMD {

    public String getCMD() {
        return "ecp_encode";
    }

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String key = WebUtils.getHTTPRequestParameter(req, "key");
        JSONObject jo = JSONObject.create();
        if (StringUtils.isBlank(key)) {
            jo.put("success", false).put("msg", "No key");
        } else if (StringUtils.isNotEmpty(XMLEncryptUtils.getKEY())) {
            jo.put("success", false).put("msg", "A key is set already");
        } else {
            XMLEncryptUtils.setEncoded(key, WebUtils.getHTTPRequestParameter(req, "path"));
            jo.put("success", true);
        }
        WebUtils.printAsJSON(res, jo);
    }
}
