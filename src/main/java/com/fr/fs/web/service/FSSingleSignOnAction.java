/*
 * Single sign-on variant of the login action for the "sso" command, answering in JSONP form.
 * Success and failure are each written as callback(json), where the callback name comes from the
 * request and is stripped to identifier characters first. Login checking is passed to
 * AuthenticationHelper.
 */
package com.fr.fs.web.service;

import com.fr.base.ConfigManager;
import com.fr.fs.web.AuthenticationHelper;
import com.fr.json.JSONObject;
import com.fr.license.function.VT4FR;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSSingleSignOnAction extends FSLoadLoginAction {

    public String getCMD() {
        return "sso";
    }

    @Override
    protected boolean dealLoginInfo(HttpServletRequest req, HttpServletResponse res, String username, String password, boolean hasExAuth) throws Exception {
        // Without FsBI support, the caller's hasExAuth is ignored and true is passed. With
        // support, the caller's value goes through unchanged.
        if (!supportFineDecision()) {
            return AuthenticationHelper.dealLoginInfo(req, res, username, password, true);
        }
        return AuthenticationHelper.dealLoginInfo(req, res, username, password, hasExAuth);
    }

    protected void signOnSuccess(HttpServletRequest req, HttpServletResponse res, PrintWriter writer, String fromUrl) throws Exception {
        String callback = sanitizeCallback(WebUtils.getHTTPRequestParameter(req, "callback"));
        JSONObject jo = new JSONObject().put("status", "success").put("url", fromUrl);
        writer.println(callback + "(" + jo.toString() + ")");
    }

    protected void signOnFailure(HttpServletRequest req, PrintWriter writer) throws Exception {
        String callback = sanitizeCallback(WebUtils.getHTTPRequestParameter(req, "callback"));
        JSONObject jo = new JSONObject().put("status", "fail");
        writer.println(callback + "(" + jo.toString() + ")");
    }

    protected PrintWriter createWriter(HttpServletResponse response) throws Exception {
        String charset = ConfigManager.getProviderInstance().getServerCharset();
        // The server charset is set on the content type before the writer is created, because a
        // servlet response's character encoding cannot change once its writer has been obtained.
        response.setContentType("text/html;charset=" + charset);
        return WebUtils.createPrintWriter(response);
    }

    private boolean supportFineDecision() {
        return VT4FR.FsBI.isSupport();
    }

    // jsonp回调名只保留标识符字符，防止脚本注入
    private static String sanitizeCallback(String callback) {
        // Examples: "jq_1.cb$" stays as is, while "cb);alert(1" becomes "cbalert1".
        return callback == null ? null : callback.replaceAll("[^\\w.$]", "");
    }
}
