// Stand-in for the sign-in service: a token is valid while it names an HTTP session that the platform's own login
// signed in to the reports (PrivilegeInfoSessionMananger keeps it, with its FSAuthentication); any other is refused.
package com.fr.decision.webservice.v10.login;

import com.fr.decision.webservice.bean.authentication.LoginClientBean;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.privilege.session.PrivilegeInfoSessionMananger;

import javax.servlet.http.HttpSession;

public class LoginService {

    private static final LoginService INSTANCE = new LoginService();

    public static LoginService getInstance() {
        return INSTANCE;
    }

    /**
     * The signed-in client of the token.
     *
     * @throws Exception where the token names no signed-in session
     */
    public LoginClientBean loginStatusValid(String token, Object terminal) throws Exception {
        HttpSession session = token == null ? null : PrivilegeInfoSessionMananger.getSessionMap().get(token);
        Object authentication = session == null ? null : session.getAttribute(FSAuthenticationManager.AUTH_KEY);
        if (!(authentication instanceof FSAuthentication)) {
            throw new Exception("Login status is invalid.");
        }
        return new LoginClientBean(((FSAuthentication) authentication).getUserInfo().getId());
    }
}
