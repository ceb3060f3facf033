/*
 * Handles fs_signin. It renders the sign-in page with the servlet URL and the HTML-encoded login
 * title. While no system manager exists, it renders the set-manager page with the same values
 * instead.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.control.UserControl;
import com.fr.stable.CodeUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.util.HashMap;
import java.util.Map;

/**
 * The sign-in page; before a system manager is set, the page that sets one.
 */
public class FSLoadSignInAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "fs_signin";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("servletURL", WebUtils.createServletURL(req));
        map.put("title", CodeUtils.htmlEncode(FSConfig.getProviderInstance().getSystemAttr().getLoginTitle4FS()));
        // A manager id above 0 means a manager exists. Any other value selects setManager.html,
        // whose form the setSystemManagerPW command handles.
        boolean hasManager = UserControl.getInstance().getSystemManagerID() > 0;
        WebUtils.writeOutTemplate(hasManager ? "/com/fr/fs/web/platform/html/login.html"
                : "/com/fr/fs/web/platform/html/setManager.html", res, map);
    }
}
