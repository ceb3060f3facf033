/*
 * Reads the code record kept in the session under FSSendVerificationCodeAction.CODE_KEY, removes
 * it, and checks the named user, the code and the expiry. Only when all match does it store the
 * encoded new password through UserControl.
 */
package com.fr.fs.web.service.verification;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Sets the password fine_password of the user fine_username where code is the one this session
 * was sent and it has not expired; the code is spent by any try. Answers {"status": "success"} or
 * {"fail": true}.
 */
public class FSForgetPasswordAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "forget_password";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        HttpSession session = req.getSession(false);
        // A request without a session finds no record and fails.
        Object sent = session == null ? null : session.getAttribute(FSSendVerificationCodeAction.CODE_KEY);
        User user = FSSendVerificationCodeAction.findUser(req);
        String password = WebUtils.getHTTPRequestParameter(req, "fine_password");
        JSONObject jo = sent == null ? null : new JSONObject(sent.toString());
        if (jo != null) {
            session.removeAttribute(FSSendVerificationCodeAction.CODE_KEY);
        }
        // Every failure gives the same reply, hiding which check failed. expires is compared with
        // epoch milliseconds, so a record with expires 1000 read at 1001 fails. A missing expires
        // reads as 0 and always fails, and a missing code reads as the empty string.
        if (jo == null || user == null || StringUtils.isEmpty(password) || !user.getUsername().equals(jo.optString("username"))
                || !jo.optString("code").equals(WebUtils.getHTTPRequestParameter(req, "code"))
                || jo.optLong("expires") < System.currentTimeMillis()) {
            WebUtils.printAsJSON(res, JSONObject.create().put("fail", true));
            return;
        }
        user.setPassword(UserControl.encodePassword(password));
        UserControl.getInstance().saveUser(user);
        WebUtils.printAsJSON(res, JSONObject.create().put("status", "success"));
    }
}
