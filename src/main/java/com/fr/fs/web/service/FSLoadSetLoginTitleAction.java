/*
 * Stores the login page title. After a module privilege check with id 14, it writes the loginTitle
 * parameter into SystemAttr and hands that object back to the config provider. It writes nothing
 * to the response.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.basic.SystemAttr;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 设置登录文本信息.
 *
 */
public class FSLoadSetLoginTitleAction extends ActionNoSessionCMD {
    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        long userID = ServiceUtils.getCurrentUserID(req);

        if (!UserControl.getInstance().hasModulePrivilege(userID, 14L)) {
            throw new NoPrivilegeException();
        }

        String title = WebUtils.getHTTPRequestParameter(req, "loginTitle");
        // When StringUtils reports the parameter empty, the title is replaced by an empty string
        // before storing.
        if (StringUtils.isEmpty(title)) {
            title = "";
        }

        SystemAttr sysAttr = FSConfig.getProviderInstance().getSystemAttr();
        sysAttr.setLoginTitle4FS(title);
        // The fetched SystemAttr is changed and then passed back through setSystemAttr.
        FSConfig.getProviderInstance().setSystemAttr(sysAttr);
    }

    @Override
    public String getCMD() {
        return "setLoginTitle";
    }
}
