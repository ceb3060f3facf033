/*
 * Handles the login command. It reads fine_username and fine_password, authenticates them, and
 * then lets SingleLoginUtil decide whether this user may hold a session here. The outcome is
 * printed as a JSON fail object, as success through signOnSuccess, or as failure through
 * signOnFailure. Protected hooks let subclasses replace writer creation, login bookkeeping, the
 * target URL and both responses.
 */
package com.fr.fs.web.service;

import com.fr.base.TemplateUtils;
import com.fr.fs.PlateController;
import com.fr.fs.base.entity.UserInfo;
import com.fr.fs.privilege.auth.AuthenticateResult;
import com.fr.fs.web.AuthenticationHelper;
import com.fr.fs.web.service.loginsession.SingleLoginSession;
import com.fr.fs.web.service.loginsession.SingleLoginUtil;
import com.fr.general.ComparatorUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.CodeUtils;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 登录.
 *
 */
public class FSLoadLoginAction extends ActionNoSessionCMD {


    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String username = WebUtils.getHTTPRequestParameter(req, "fine_username");
        String password = WebUtils.getHTTPRequestParameter(req, "fine_password");
        // Creates a session if none exists, because the single-login check and the browser cookie
        // handling both take it.
        HttpSession session = req.getSession(true);
        // isTemplate is true only when the session attribute is Boolean.TRUE; it is passed both to
        // authentication and to dealLoginInfo.
        boolean isTemplate = ComparatorUtils.equals(Boolean.TRUE, session.getAttribute("isTemplate"));

        // The writer is created before branching; every path reaches the flush and close at the
        // end.
        PrintWriter printWriter = createWriter(res);

        AuthenticateResult authenticateResult = AuthenticationHelper.doAuthenticate(username, password, isTemplate);

        // A null result and an unsuccessful one are handled alike, printing {"fail":true}.
        if(authenticateResult != null && authenticateResult.success()){
            long userID = authenticateResult.getFSAuthentication().getUserInfo().getId();
            SingleLoginSession singleLoginSession = SingleLoginSession.of(session);
            // A non-empty message means the single-login rule refused a session for this user id.
            String errMsg = SingleLoginUtil.getInstance().tryLogin(singleLoginSession, userID);

            if (StringUtils.isNotEmpty(errMsg)){
                // The username is stored CJK-encoded in the fine_username cookie before the
                // refusal message is printed.
                res.addCookie(new Cookie("fine_username", CodeUtils.cjkEncode(username)));

                printWriter.print(JSONObject.create().put("fail", true).put("errMsg", errMsg));
            } else if (dealLoginInfo(req, res, username, password, isTemplate)) {
                (new UserInfo(username, password, false)).dealBrowserCookies(res, session);
                // Browser cookies for the user are written before the success response.
                signOnSuccess(req, res, printWriter, getRenderedUrl());
            } else {
                signOnFailure(req, printWriter);
            }
        } else {
            printWriter.print(JSONObject.create().put("fail", true));
        }

        printWriter.flush();
        printWriter.close();
    }

    protected PrintWriter createWriter(HttpServletResponse res) throws Exception {
        return WebUtils.createPrintWriter(res);
    }

    protected boolean dealLoginInfo(HttpServletRequest req, HttpServletResponse res, String username, String password, boolean isTemplate) throws Exception{
        return AuthenticationHelper.dealLoginInfo(req, res, username, password, isTemplate);
    }

    protected void signOnSuccess(HttpServletRequest req, HttpServletResponse res, PrintWriter printWriter, String redirectURL) throws Exception {
        // A __redirect__ value of "true" sends an HTTP redirect to the rendered URL. Any other
        // value, or none, returns JSON with the url and the plate detail array.
        String redirect = WebUtils.getHTTPRequestParameter(req, "__redirect__");
        if ("true".equals(redirect)) {
            res.sendRedirect(redirectURL);
        } else {
            JSONArray ja = PlateController.createPlateDetailInformation();
            WebUtils.flushSuccessMessage(req, res, printWriter, JSONObject.create().put("url", redirectURL).put("support", ja));
        }
    }

    protected void signOnFailure(HttpServletRequest req, PrintWriter printWriter) throws Exception {
        // Always replies with error code 11300007 and {"fail":true} as the payload.
        WebUtils.flushFailureMessage(req, printWriter, 11300007, "Error to login", JSONObject.create().put("fail", true));
    }

    @Override
    public String getCMD() {
        return "login";
    }

    protected String getRenderedUrl() throws Exception {
        // Rendered with an empty parameter map, giving the server URL, then the servlet URL, then
        // "?op=fs".
        return TemplateUtils.renderParameter4Tpl("${serverURL}${servletURL}?op=fs", new HashMap<String, Object>());
    }
}
