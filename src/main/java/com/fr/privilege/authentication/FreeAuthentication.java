/*
 * A sign-in that has no password: getCredentials always returns null, and the principal may be
 * null.
 */
package com.fr.privilege.authentication;

import com.fr.privilege.Authentication;
import com.fr.privilege.Authority;

/**
 * A sign-in without password: by the authorities the session already holds, or by none.
 */
public class FreeAuthentication extends Authentication {
    private final String principal;

    /**
     * This sign-in has no authorities, so PlatformAuthenticationProvider rejects it because it
     * only accepts a password-less sign-in whose array is non-empty.
     */
    public FreeAuthentication() {
        this(null, new Authority[0]);
    }

    public FreeAuthentication(Authority[] authorities) {
        this(null, authorities);
    }

    public FreeAuthentication(String principal, Authority[] authorities) {
        super(authorities);
        this.principal = principal;
    }

    @Override
    public Object getPrincipal() {
        return principal;
    }

    @Override
    public Object getCredentials() {
        return null;
    }
}
