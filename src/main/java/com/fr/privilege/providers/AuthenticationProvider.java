package com.fr.privilege.providers;

import com.fr.privilege.Authentication;

/**
 * Checks a report sign-in and grants its authorities.
 */
public interface AuthenticationProvider {

    boolean authenticate(Authentication authentication) throws Exception;
}
