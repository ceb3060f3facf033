// Stand-in for the sign-in service: how a request's sign-in is checked.
package com.fr.decision.webservice.v10.login;

public class LoginStatusValidator {

    private final TokenResource tokenResource;

    /**
     * needLogin: whether a request without a sign-in is refused; the stand-in refuses it always.
     */
    public LoginStatusValidator(boolean needLogin, TokenResource tokenResource) {
        this.tokenResource = tokenResource;
    }

    public TokenResource getTokenResource() {
        return tokenResource;
    }
}
