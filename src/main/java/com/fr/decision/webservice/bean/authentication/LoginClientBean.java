package com.fr.decision.webservice.bean.authentication;

/**
 * The signed-in user behind a valid sign-in token.
 */
public class LoginClientBean {
    private final long userId;

    public LoginClientBean(long userId) {
        this.userId = userId;
    }

    public long getUserId() {
        return userId;
    }
}
