/*
 * Mails a user a random six-digit code and keeps it in the HTTP session, with the user name and an
 * expiry time, so that a later reset step can check it. actionCMD resolves the user through
 * findUser, draws the code, sends it through the configured email manager, and writes the session
 * attribute only after the send has succeeded. findUser is static and package-visible, so it can
 * be called without an instance of this action.
 */
package com.fr.fs.web.service.verification;

import com.fr.base.ConfigManager;
import com.fr.fs.FSConfig;
import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.mail.Transport;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.security.SecureRandom;

/**
 * 发送验证码: mails a six-digit code, good for five minutes in this session, to the user
 * fine_username, for FSForgetPasswordAction. Answers {"status": "success"} or {"fail": true, "errorMsg"}.
 */
public class FSSendVerificationCodeAction extends ActionNoSessionCMD {
    /**
     * The session attribute with the code: {"username", "code", "expires" (milliseconds)}.
     */
    static final String CODE_KEY = "fr_verification_code";
    /**
     * 300000 ms: a code stored at time t expires at t + 300000.
     */
    private static final long VALID_TIME = 5 * 60 * 1000L;
    /**
     * A single generator shared by all requests, so codes come from SecureRandom rather than
     * Random.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public String getCMD() {
        return "send_verification_code";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        User user = findUser(req);
        // A missing user and a user without an email address give the same failure answer, so the
        // reply does not tell the two apart.
        if (user == null || StringUtils.isEmpty(user.getEmail())) {
            WebUtils.printAsJSON(res, JSONObject.create().put("fail", true).put("errorMsg", "No mail address for the user"));
            return;
        }
        // nextInt(1000000) gives 0 to 999999 and %06d pads with zeros, so 42 becomes "000042" and
        // every code has six digits.
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        // If the send fails, the action answers with the exception's message and returns before
        // the session is touched, so any code stored earlier is left in place.
        try {
            sendMail(user.getEmail(), "Verification code", "Your verification code is " + code + ". It is valid for five minutes.");
        } catch (Exception e) {
            WebUtils.printAsJSON(res, JSONObject.create().put("fail", true).put("errorMsg", e.getMessage()));
            return;
        }
        // getSession(true) creates a session where there is none, and setting the attribute
        // replaces an earlier code, so only the latest request's code counts; the value is kept as
        // JSON text rather than as a JSONObject.
        req.getSession(true).setAttribute(CODE_KEY, JSONObject.create().put("username", user.getUsername())
                .put("code", code).put("expires", System.currentTimeMillis() + VALID_TIME).toString());
        WebUtils.printAsJSON(res, JSONObject.create().put("status", "success"));
    }

    /**
     * The user fine_username while forgotten passwords are reset by code; null otherwise.
     */
    static User findUser(HttpServletRequest req) {
        // When forgotten-password resets are switched off, no user is looked up and actionCMD
        // answers with a failure.
        if (!FSConfig.getProviderInstance().getLoginConfig().isSupportForgetPwd()) {
            return null;
        }
        UserControl control = UserControl.getInstance();
        // The name is first turned into the user's id through longValue, and then the id is turned
        // into the User.
        return control.getUser(control.getUser(WebUtils.getHTTPRequestParameter(req, "fine_username")).longValue());
    }

    /**
     * createMessage builds the message for the recipient and subject from the email settings, the
     * body is set as UTF-8 plain text, and Transport.send throws on failure, which actionCMD turns
     * into a failure answer.
     */
    private static void sendMail(String to, String subject, String text) throws Exception {
        MimeMessage message = ConfigManager.getProviderInstance().getEmailManager().createMessage(to, subject);
        message.setText(text, "UTF-8");
        Transport.send(message);
    }
}
