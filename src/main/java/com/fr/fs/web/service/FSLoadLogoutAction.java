/*
 * Handles logout. It clears the login state held in the session, the single-login record and the
 * login cookies, then prints the URL of the login page to show next. The static logout2RemoveInfo
 * overloads can be called without an action instance. The two-argument overload runs the
 * one-argument session cleanup first.
 */
package com.fr.fs.web.service;

import com.fr.base.TemplateUtils;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.UserInfo;
import com.fr.fs.control.UserControl;
import com.fr.fs.fun.LoginUIProcessor;
import com.fr.fs.plugin.ExtraPlatformClassManager;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.base.DefaultLoginUIProcessor;
import com.fr.fs.web.AuthenticationHelper;
import com.fr.fs.web.service.loginsession.SingleLoginUtil;
import com.fr.plugin.ExtraClassManager;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.stable.fun.BuiltInParametersProvider;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 注销Action.
 *
 */
public class FSLoadLogoutAction extends ActionNoSessionCMD {

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	// getSession(true) guarantees the cleanup receives a session object.
    	logout2RemoveInfo(req.getSession(true), res);
        PrintWriter printWriter = WebUtils.createPrintWriter(res);

        writeSignOutInfo(req, printWriter);

        printWriter.flush();
        printWriter.close();
    }

	//输出注销后跳转的登录界面url
	protected void writeSignOutInfo(HttpServletRequest req, PrintWriter printWriter) throws Exception {
		// Falls back to DefaultLoginUIProcessor when no plugin processor is registered or the
		// configured id is "default".
		LoginUIProcessor loginUIProcessor = (LoginUIProcessor) ExtraPlatformClassManager.getInstance().getSingle("LoginUIProcessor");
		//没有登录界面插件或选择了默认界面时, 跳转到默认的登陆界面
		if (loginUIProcessor == null || "default".equals(FSConfig.getProviderInstance().getLoginPluginId())) {
			loginUIProcessor = DefaultLoginUIProcessor.getInstance();
		}
        // The URL is the servlet URL, "?", the processor's loginFace, and "&_=" with the current
        // milliseconds, so each response carries a different URL.
        printWriter.print(TemplateUtils.render("${servletURL}?" + loginUIProcessor.loginFace(req)
                + "&_=" + System.currentTimeMillis()));
    }

    @Override
    public String getCMD() {
        return "logout";
    }

    /**
     * Order: session attributes first, then the single-login session, then the cookies.
     */
    public static void logout2RemoveInfo(HttpSession session, HttpServletResponse response){
    	// 销毁session保存的属性
    	logout2RemoveInfo(session);
    	// 销毁单一登录session相关信息
    	SingleLoginUtil.getInstance().removeLoginSession(session);
    	// 删除cookie中保存的登录信息
    	new UserInfo().removeCookies(response);
    }
    
    public static void logout2RemoveInfo(HttpSession session){
    	// A null session returns at once with nothing removed.
    	if (session == null) {
    		return;
    	}
        FSAuthentication fsAuth = (FSAuthentication) session.getAttribute("fr_fs_auth_key");
        // Built-in parameter removal and UserControl logout run only when an authentication object
        // is stored. LAST_LOGIN_KEY and the privilege info are cleared in every case.
        if (fsAuth != null) {
            //注销时去掉参数中的登录名
            Set<BuiltInParametersProvider> exArray = ExtraClassManager.getInstance().getArray("BuiltInParametersProvider");
            for (BuiltInParametersProvider builtInParametersProvider : exArray) {
                // Each provider removes its own built-in parameters from the session.
                builtInParametersProvider.removeBuiltInParameters(session);
            }

            UserControl.getInstance().logout(fsAuth.getUserInfo().getId());
            session.removeAttribute("fr_fs_auth_key");
        }
        session.removeAttribute(AuthenticationHelper.LAST_LOGIN_KEY);
        PrivilegeInfoSessionMananger.logout(session);
    }
}
