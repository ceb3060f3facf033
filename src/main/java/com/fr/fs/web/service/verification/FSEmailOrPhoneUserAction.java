package com.fr.fs.web.service.verification;

import com.fr.fs.base.entity.User;
import com.fr.json.JSONObject;
import com.fr.stable.StringUtils;
import com.fr.web.core.ActionNoSessionCMD;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Where a code can reach the user fine_username: {"email": "a***@x.com", "mobile": "138****8000"},
 * masked, each null where the user has none; {"fail": true} for no such user or while forgotten
 * passwords are not reset.
 */
public class FSEmailOrPhoneUserAction extends ActionNoSessionCMD {

    @Override
    public String getCMD() {
        return "email_or_phone_user";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res) throws Exception {
        User user = FSSendVerificationCodeAction.findUser(req);
        if (user == null) {
            WebUtils.printAsJSON(res, JSONObject.create().put("fail", true));
            return;
        }
        WebUtils.printAsJSON(res, JSONObject.create().put("email", JSONObject.wrap(mask(user.getEmail(), user.getEmail() == null ? 0 : user.getEmail().indexOf('@'))))
                .put("mobile", JSONObject.wrap(mask(user.getMobile(), user.getMobile() == null ? 0 : user.getMobile().length() - 4))));
    }

    /**
     * Keeps the first character and the text from end on, stars between.
     */
    private static String mask(String text, int end) {
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        end = Math.max(end, 1);
        return text.charAt(0) + "****" + text.substring(Math.min(end, text.length()));
    }
}
