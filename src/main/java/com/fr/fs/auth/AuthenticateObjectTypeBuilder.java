package com.fr.fs.auth;

/**
 * Builds the authentication type of a name; an unknown name gives the platform password check.
 */
public class AuthenticateObjectTypeBuilder {

    private AuthenticateObjectTypeBuilder() {
    }

    public static AuthenticateObjectType build(String name) {
        if (LdapAuthenticateObjectType.NAME.equals(name)) {
            return new LdapAuthenticateObjectType();
        }
        return new PasswordAuthenticateObjectType();
    }
}
