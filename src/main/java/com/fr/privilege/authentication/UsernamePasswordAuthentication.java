/*
 * A sign-in by name and password. It starts with an empty authority array, since the superclass
 * turns null into one, until PlatformAuthenticationProvider checks the password and sets the
 * user's custom roles.
 */
package com.fr.privilege.authentication;

import com.fr.privilege.Authentication;

/**
 * A sign-in by name and password.
 */
public class UsernamePasswordAuthentication extends Authentication {
    private final String username;
    private final String password;

    public UsernamePasswordAuthentication(String username, String password) {
        super(null);
        this.username = username;
        this.password = password;
    }

    @Override
    public Object getPrincipal() {
        return username;
    }

    @Override
    public Object getCredentials() {
        return password;
    }
}
