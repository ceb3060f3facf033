/*
 * Handles the "ah_login" command. It builds an authentication either from session authorities or
 * from the fine_username and fine_password parameters, and checks it with the configured
 * authentication provider. On success it stores the user's authorities in the session through
 * PrivilegeInfoSessionMananger, then lets registered BuiltInParametersProvider plugins add their
 * parameters. A listener registered in the constructor also adds those parameters to every tracked
 * session when such a plugin starts running. loginSuccess then chooses between a JSON error, a
 * JSON success with a URL, a redirect and a success page.
 */
package com.fr.fs.web.service;

import com.fr.base.TemplateUtils;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.ExtraClassManager;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.injectable.PluginModule;
import com.fr.plugin.manage.PluginFilter;
import com.fr.plugin.observer.PluginEvent;
import com.fr.plugin.observer.PluginEventListener;
import com.fr.plugin.observer.PluginEventType;
import com.fr.plugin.observer.PluginListenerScope;
import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;
import com.fr.privilege.PlatformUtils;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.authentication.FreeAuthentication;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.session.BasePrivilegeLoader;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.BuiltInParametersProvider;
import com.fr.stable.privilege.AuthorityBridge;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LoginAction extends ActionNoSessionCMD {

	/**
	 * Each construction registers a listener for plugin AfterRun events, limited to plugins that
	 * contribute BuiltInParametersProvider. This way, parameters from a plugin that starts after
	 * users have logged in still reach their sessions.
	 */
	public LoginAction() {
		GeneralContext.listenPlugin(PluginEventType.AfterRun, new PluginEventListener(PluginListenerScope.ServletContextScope) {

			public void on(PluginEvent event) {
				addToCurrentSessions((Set<BuiltInParametersProvider>)event.getContext().getRuntime().get(PluginModule.ExtraCore, "BuiltInParametersProvider"));
			}
		}, new PluginFilter() {

			@Override
			public boolean accept(PluginContext context) {
				return context.contain(PluginModule.ExtraCore, "BuiltInParametersProvider");
			}
		});
	}

	private static void addToCurrentSessions(Set<BuiltInParametersProvider> providers) {
		// Locks the session manager class, the same lock LogoutAction's removal pass takes, so
		// additions and removals over the session map do not interleave.
		synchronized (PrivilegeInfoSessionMananger.class) {
			for (BuiltInParametersProvider pro : providers) {
				for (Map.Entry<String, HttpSession> entry : PrivilegeInfoSessionMananger.getSessionMap().entrySet()) {
					addParamToSession(entry.getValue(), pro);
				}
			}
		}
	}

	private static void addParamToSession(HttpSession session, BuiltInParametersProvider pro) {
		// Sessions without an FSAuthentication under "fr_fs_auth_key" are skipped, because the
		// call needs that authentication's stored password.
		FSAuthentication authentication = null;
		Object authenKey = session.getAttribute("fr_fs_auth_key");
		if (authenKey instanceof FSAuthentication) {
			authentication = (FSAuthentication) authenKey;
		}
		if (authentication != null) {
			pro.addBuiltInParameters(session, authentication.getUserInfo().getPassword());	
		}
	}
	
    public String getCMD() {
        return "ah_login";
    }

    /*
     * 登录动作
     */
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {

        AuthenticationProvider providerIns = PrivilegeManager.getProviderInstance().getAuthenticationProvider();
        PrintWriter out = WebUtils.createPrintWriter(res);
        HttpSession session = req.getSession(true);
        Authority[] authArray = PlatformUtils.createSessionAuthorities(req, res);
        Authentication authentication = null;
        // Authorities already derived from the request take precedence: no username or password is
        // read, and the login is password-free.
        if (authArray.length > 0) {
            // 免登录信息设置
            authentication = new FreeAuthentication(authArray);
        } else {
            // 用户名、密码设置
            String username = WebUtils.getHTTPRequestParameter(req, "fine_username");
            String password = WebUtils.getHTTPRequestParameter(req, "fine_password");
            // An empty username falls back to a password-free authentication instead of failing
            // here, so the provider decides whether it is accepted.
            if (StringUtils.isEmpty(username)) {
                authentication = new FreeAuthentication();
            } else {
                authentication = new UsernamePasswordAuthentication(username, password);
            }
        }

        // A provider exception is handled exactly like a rejected login, so the client gets the
        // same JSON error either way.
        try {
            if (!providerIns.authenticate(authentication)) {
                loginFailure(req, out);
                return;
            }
        } catch (Exception e) {
            loginFailure(req, out);
            return;
        }

        //用户拥有的所有权限注入session
        AuthorityBridge[] authorities = authentication.getAuthorities();
        PrivilegeInfoSessionMananger.login(new BasePrivilegeLoader((String) authentication.getPrincipal(),
                PlatformUtils.obtainAuthority(authorities)), session, res);
        
        Set<BuiltInParametersProvider> proSet = ExtraClassManager.getInstance().getArray("BuiltInParametersProvider");
        if (StringUtils.isNotEmpty((String) authentication.getCredentials()) && !proSet.isEmpty()) {
            for (BuiltInParametersProvider pro : proSet) {
                pro.addBuiltInParameters(session, (String) authentication.getCredentials());
            }
        }
        // The source address is used only when isLocalURL accepts it. Otherwise null is passed,
        // and loginSuccess falls back to the configured forward URL or the success page.
        String fromURL = CodeUtils.cjkEncode(WebUtils.getHTTPRequestParameter(req, "fr_from"));
        loginSuccess(req, res, out, isLocalURL(req, fromURL) ? fromURL : null, authentication.isRoot());
    }

    /*
     * 登录失败的动作
     */
    protected void loginFailure(HttpServletRequest req, PrintWriter out) throws JSONException {
        out.print(new JSONObject().put("resError", "showError"));
        out.flush();
        out.close();
    }

    /*
     * 登录成功的动作
     */
    protected void loginSuccess(HttpServletRequest req, HttpServletResponse res, PrintWriter out, String forwardURL, boolean isRoot) throws Exception {
        //在 forwardURL 是空,但配置了重定向链接(默认)的情况下,不能简单的重定向,要考虑用户权限
        //无权限时,返回json对象,有权限情况下走原来的后续流程
        if (validFromInfo(req, forwardURL)) {
            // Example: a root user with a forwardURL containing "ecp" keeps it, while a root user
            // with a blank forwardURL gets the rendered configured forward URL.
            if (isRoot) {
                //root,forwardURL不含ecp时使用配置的重定向链接
                if (!StringUtils.contains(forwardURL, "ecp")) {
                    forwardURL = TemplateUtils.render(PrivilegeManager.getProviderInstance().getForwardUrl());
                }
            } else {
                //非root,开启了重定向,返回JSON对象,提示权限不足
                out.print(new JSONObject().put("status", "success").put("resError", "showError"));
                out.flush();
                out.close();
                return;
            }
        }
        // When __redirect__ is "false", the client gets a JSON reply with the URL to follow
        // itself. Any other value, or no value, leads to an HTTP redirect, or to the loginSuc.html
        // page when there is no URL.
        if (StringUtils.isNotBlank(forwardURL) && "false".equals(WebUtils.getHTTPRequestParameter(req, "__redirect__"))) {
            out.print(new JSONObject().put("status", "success").put("url", forwardURL));
            out.flush();
            out.close();
        } else {
            if (StringUtils.isNotBlank(forwardURL)) {
                res.sendRedirect(forwardURL);
            } else {
                WebUtils.writeOutTemplate("/com/fr/fs/web/platform/html/loginSuc.html", res, Collections.EMPTY_MAP);
            }
        }
    }

    /*
     * 来源地址只接受本站的: 相对路径, 或主机与请求相同的 http(s) 地址
     */
    private boolean isLocalURL(HttpServletRequest req, String url) {
        try {
            URI uri = new URI(StringUtils.isBlank(url) ? StringUtils.EMPTY : url);
            if (uri.getScheme() == null) {
                return uri.getRawAuthority() == null;
            }
            return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) && req.getServerName().equalsIgnoreCase(uri.getHost());
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /*
     * 是否需要按配置的重定向链接处理forwardURL
     */
    private boolean validFromInfo(HttpServletRequest req, String forwardURL) {
    	// Reads as (A && B) || C. A is a blank source, or one equal to this request's URL plus
    	// "?op=fr_platform". B is a non-empty configured forward URL. C is a source containing
    	// "ecp". So any address containing "ecp" takes the forward-URL branch, even when no
    	// forward URL is configured.
    	return (StringUtils.isBlank(forwardURL) || ComparatorUtils.equals(forwardURL, req.getRequestURL().toString() + "?op=fr_platform")) && StringUtils.isNotEmpty(PrivilegeManager.getProviderInstance().getForwardUrl()) 
    		   || StringUtils.contains(forwardURL, "ecp");
    }
}
