/*
 * Stores the outgoing mail server settings for "sc_email_set" in the EmailServerConfig singleton.
 * Host, port, encryption method, sender address, user name and password are taken from request
 * parameters. The response body is left empty.
 */
package com.fr.fs.web.service;

import com.fr.config.EmailServerConfig;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.general.Decrypt;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置邮箱的属性.
 */
public class ServerConfigSetEmailAttrAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	long userId = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userId, 5L)) {
            throw new NoPrivilegeException();
        }
        PrintWriter pw = WebUtils.createPrintWriter(res);
        EmailServerConfig ec = EmailServerConfig.getInstance();
        ec.setMailHost(WebUtils.getHTTPRequestParameter(req,"host"));
        ec.setPort(WebUtils.getHTTPRequestParameter(req, "port"));
        ec.setEncryptionMethod(WebUtils.getHTTPRequestParameter(req, "encryption"));
        ec.setFromEmailAddress(WebUtils.getHTTPRequestParameter(req, "address"));
        ec.setUser(WebUtils.getHTTPRequestParameter(req, "username"));
        // The password parameter goes through Decrypt.decrypt before it is stored, so the client
        // must send it in the form Decrypt accepts. ServerConfigTestMailAction, by contrast, uses
        // its password parameter exactly as sent.
        ec.setPassword(Decrypt.decrypt(WebUtils.getHTTPRequestParameter(req, "password")));
        pw.flush();
        pw.close();
    }

    public String getCMD() {
        return "sc_email_set";
    }
}
