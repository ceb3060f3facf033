/*
 * Returns only the mail server settings. After a module privilege check it ensures the shared
 * version stamp exists and adds it as "fr_platform_version". It then copies host, port, encryption
 * method, user, password and sender address from the email manager and prints the object as the
 * raw response body.
 */
package com.fr.fs.web.service;

import com.fr.base.ConfigManager;
import com.fr.base.EmailManagerProvider;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取 model 数据
 */
public class ServerConfigGetMailInfoAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userId = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userId, 5)) {
            throw new NoPrivilegeException();
        }

        JSONObject jo = new JSONObject();
        PrintWriter writer = WebUtils.createPrintWriter(res);
        //需要给一个版本号。
        if (ServerConfigService.PLATFORM_VERSIONID == -1) {
            ServerConfigService.PLATFORM_VERSIONID = (new Date()).getTime();
        }
        jo.put("fr_platform_version", ServerConfigService.PLATFORM_VERSIONID);

        EmailManagerProvider emp = ConfigManager.getProviderInstance().getEmailManager();
        String serverName = emp.getMailHost();
        String serverPort = emp.getPort();
        String encryptionMethod = emp.getEncryptionMethod();
        String userName = emp.getUser();
        String passWord = emp.getPassword();
        String fromAddress = emp.getFromEmailAddress();

        //邮箱
        jo.put("serverName", serverName);
        jo.put("serverPort", serverPort);
        jo.put("encryptionMethod", encryptionMethod);
        jo.put("userName", userName);
        jo.put("passWord", passWord);
        jo.put("fromAddress", fromAddress);

        writer.print(jo);
        writer.flush();
        writer.close();

    }

    @Override
    public String getCMD() {
        return "sc_mail_info";
    }
}
