package com.fr.fs.privilege.auth;

/**
 * The outcome of checking a name and password: the sign-in where they were right.
 */
public class AuthenticateResult {
    private final FSAuthentication authentication;

    public AuthenticateResult(FSAuthentication authentication) {
        this.authentication = authentication;
    }

    public boolean success() {
        return authentication != null;
    }

    public FSAuthentication getFSAuthentication() {
        return authentication;
    }
}
