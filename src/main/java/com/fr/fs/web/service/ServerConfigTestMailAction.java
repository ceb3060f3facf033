/*
 * Sends a test mail for "sc_test_mail" using server settings taken from the request rather than
 * the stored mail configuration, so unsaved values can be tried. The reply is JSON with status
 * "success". On any exception it is "failure", plus the exception class name and message.
 */
package com.fr.fs.web.service;

import com.fr.base.EmailManager;
import com.fr.base.FRContext;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 测试邮箱.
 */
public class ServerConfigTestMailAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	long userId = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userId, 5L)) {
            throw new NoPrivilegeException();
        }
        PrintWriter pw = WebUtils.createPrintWriter(res);
        JSONObject jo = new JSONObject();
        jo.put("status", "success");

        try {
            // A new EmailManager is configured only from this request's parameters.
            EmailManager em = new EmailManager();
            // 测试邮箱服务器
            em.setMailHost(WebUtils.getHTTPRequestParameter(req, "serverName"));
            em.setPort(WebUtils.getHTTPRequestParameter(req, "serverPort"));
            em.setEncryptionMethod(WebUtils.getHTTPRequestParameter(req, "encryptionMethod"));
            em.setUser(WebUtils.getHTTPRequestParameter(req, "userName"));
            // The password is used as sent, without the Decrypt step that
            // ServerConfigSetEmailAttrAction applies.
            em.setPassword(WebUtils.getHTTPRequestParameter(req, "passWord"));
            em.setFromEmailAddress(WebUtils.getHTTPRequestParameter(req, "fromAddress"));

            // The recipient comes from the toAddress parameter, and Locale.CHINA is passed for the
            // test mail.
            em.sendTestMail(WebUtils.getHTTPRequestParameter(req, "toAddress"), Locale.CHINA);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            jo.put("status", "failure");
            jo.put("classname", e.getClass().getName());
            jo.put("message", e.getMessage());
        }

        pw.write(jo.toString());
        pw.flush();
        pw.close();
    }

    public String getCMD() {
        return "sc_test_mail";
    }
}
