/*
 * Handles installLoginAuthenticateType. After a module privilege check with id 3, it builds the
 * type named by the loginAuthenticateType parameter and stores it in the FS configuration. It
 * replies with an empty JSON object.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.auth.AuthenticateObjectType;
import com.fr.fs.auth.AuthenticateObjectTypeBuilder;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.json.JSONObject;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 安装登录认证类型.
 *
 */
public class FSLoadSetLoginAuthenticateTypeAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);

        // NoPrivilegeException is thrown before any output or change, so a refused caller alters
        // nothing.
        if (!UserControl.getInstance().hasModulePrivilege(userID, 3L)) {
            throw new NoPrivilegeException();
        }

        PrintWriter printWriter = WebUtils.createPrintWriter(res);
        String typeName = WebUtils.getHTTPRequestParameter(req, "loginAuthenticateType");
        // Turning the name into a type is left entirely to AuthenticateObjectTypeBuilder.
        AuthenticateObjectType type = AuthenticateObjectTypeBuilder.build(typeName);
        FSConfig.getProviderInstance().setAuthenticateObjectType(type);
        (new JSONObject()).write(printWriter);
        printWriter.flush();
        printWriter.close();
    }

    @Override
    public String getCMD() {
        return "installLoginAuthenticateType";
    }
}
