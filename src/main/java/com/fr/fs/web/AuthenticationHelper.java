package com.fr.fs.web;

import com.fr.fs.FSConfig;
import com.fr.fs.auth.AuthenticateObjectType;
import com.fr.fs.auth.PasswordAuthenticateObjectType;
import com.fr.fs.base.entity.User;
import com.fr.fs.base.entity.UserInfo;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.auth.AuthenticateResult;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.json.JSONObject;
import com.fr.privilege.PlatformUtils;
import com.fr.privilege.session.BasePrivilegeLoader;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Platform sign-in: checking a name and password, and keeping the sign-in in the session.
 */
public class AuthenticationHelper {
    /**
     * The session attribute with the user's sign-in before this one: JSON text of its time and IP.
     */
    public static final String LAST_LOGIN_KEY = "fr_last_logined_info";

    private AuthenticationHelper() {
    }

    /**
     * Checks the name and password by the installed authentication type; the system manager's
     * always by the stored password.
     *
     * @param isTemplate whether the sign-in comes from a template
     */
    public static AuthenticateResult doAuthenticate(String username, String password, boolean isTemplate) throws Exception {
        UserControl control = UserControl.getInstance();
        User user = StringUtils.isEmpty(username) ? null : control.getUser(control.getUser(username).longValue());
        if (user == null) {
            return new AuthenticateResult(null);
        }
        AuthenticateObjectType type = control.isSystemManager(user.getId())
                ? new PasswordAuthenticateObjectType() : FSConfig.getProviderInstance().getAuthenticateObjectType();
        if (!type.authenticate(user, password)) {
            return new AuthenticateResult(null);
        }
        return new AuthenticateResult(new FSAuthentication(new UserInfo(user.getId(), user.getUsername(), password)));
    }

    /**
     * Signs the user in in the request's session where the name and password are right; a sign-in
     * from a template signs in to the reports too.
     *
     * @return whether the user was signed in
     */
    public static boolean dealLoginInfo(HttpServletRequest req, HttpServletResponse res, String username, String password, boolean isTemplate) throws Exception {
        AuthenticateResult result = doAuthenticate(username, password, isTemplate);
        if (!result.success()) {
            return false;
        }
        HttpSession session = req.getSession(true);
        FSAuthentication auth = result.getFSAuthentication();
        long id = auth.getUserInfo().getId();
        FSAuthenticationManager.login(session, auth);
        User previous = UserControl.getInstance().login(id, req.getRemoteAddr());
        session.setAttribute(LAST_LOGIN_KEY, JSONObject.create().put("time", previous.getLastLoginTime())
                .put("ip", previous.getLastLoginIP()).toString());
        if (isTemplate) {
            PrivilegeInfoSessionMananger.login(new BasePrivilegeLoader(username, PlatformUtils.createAuthorities(id)), session, res);
        }
        return true;
    }

    /**
     * Signs in again by the remembered cookies a request whose session has no sign-in.
     */
    public static void dealCookie(HttpServletRequest req, HttpServletResponse res) throws Exception {
        if (FSAuthenticationManager.exAuth4FineServer(req) != null || req.getCookies() == null) {
            return;
        }
        String username = null;
        String password = null;
        boolean remember = false;
        for (Cookie cookie : req.getCookies()) {
            if (UserInfo.COOKIE_USERNAME.equals(cookie.getName())) {
                username = CodeUtils.cjkDecode(cookie.getValue());
            } else if (UserInfo.COOKIE_PASSWORD.equals(cookie.getName())) {
                password = CodeUtils.cjkDecode(cookie.getValue());
            } else if (UserInfo.COOKIE_REMEMBER.equals(cookie.getName())) {
                remember = Boolean.parseBoolean(cookie.getValue());
            }
        }
        if (remember && StringUtils.isNotEmpty(username)) {
            dealLoginInfo(req, res, username, password, false);
        }
    }

    /**
     * The name of the signed-in user; null without a sign-in.
     */
    public static String getUsername(HttpServletRequest req) {
        FSAuthentication auth = FSAuthenticationManager.exAuth4FineServer(req);
        return auth == null ? null : auth.getUserInfo().getUsername();
    }

    /**
     * The real name of the signed-in user, or the user name where it has none.
     */
    public static String getUserShowName(HttpServletRequest req) {
        FSAuthentication auth = FSAuthenticationManager.exAuth4FineServer(req);
        if (auth == null) {
            return null;
        }
        User user = UserControl.getInstance().getUser(auth.getUserInfo().getId());
        return user == null || StringUtils.isEmpty(user.getRealname()) ? auth.getUserInfo().getUsername() : user.getRealname();
    }
}
