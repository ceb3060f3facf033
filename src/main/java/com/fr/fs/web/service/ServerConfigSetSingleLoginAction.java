/*
 * Updates login behaviour for "sc_single_login". After the privilege check, updateConfigManager
 * reads the single-login switch, the mode and two flags from the request. It writes them into the
 * FS login configuration. No response body is written.
 */
package com.fr.fs.web.service;

import com.fr.fs.FSConfig;
import com.fr.fs.FSConfigProvider;
import com.fr.fs.basic.LoginConfig;
import com.fr.fs.basic.SingleLoginMode;
import com.fr.fs.control.UserControl;
import com.fr.fs.web.NoPrivilegeException;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 更改单点登陆属性.
 */
public class ServerConfigSetSingleLoginAction extends ActionNoSessionCMD {

    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	long userId = ServiceUtils.getCurrentUserID(req);
        if (!UserControl.getInstance().hasModulePrivilege(userId, 5L)) {
            throw new NoPrivilegeException();
        }

        updateConfigManager(req, FSConfig.getProviderInstance());
       
    }
    
    private void updateConfigManager(HttpServletRequest req,FSConfigProvider config){
        boolean isSingleLogin = WebUtils.getHTTPRequestBoolParameter(req, "isSingleLogin");
        boolean isShowLastLoginedInfo = WebUtils.getHTTPRequestBoolParameter(req, "isShowLastLoginedInfo");
        boolean isSupportForgetPwd = WebUtils.getHTTPRequestBoolParameter(req, "isSupportForgetPwd");
        // SingleLoginMode.valueOf throws for a name that is not a constant, and for a missing
        // parameter, before any setting is changed.
        SingleLoginMode mode = SingleLoginMode.valueOf(WebUtils.getHTTPRequestParameter(req, "singleLoginMode"));
        
        // When single login is off, the mode is mapped to a TURN_OFF variant. LATER_FIRST becomes
        // TURN_OFF_LATER_FIRST, and every other mode becomes TURN_OFF_FORMER_FIRST.
        if (!isSingleLogin) {
            mode =  mode == SingleLoginMode.LATER_FIRST ? SingleLoginMode.TURN_OFF_LATER_FIRST : SingleLoginMode.TURN_OFF_FORMER_FIRST;
        }

        LoginConfig loginInfo = config.getLoginConfig();
        loginInfo.setSingleLoginMode(mode);
        loginInfo.setShowLastLoginedInfo(isShowLastLoginedInfo);
        loginInfo.setSupportForgetPwd(isSupportForgetPwd);
       
        // The edited LoginConfig is set back on the provider after all three fields are changed.
        config.setLoginConfig(loginInfo);
    }


    public String getCMD() {
        return "sc_single_login";
    }

}
