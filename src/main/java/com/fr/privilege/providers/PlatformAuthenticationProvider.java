package com.fr.privilege.providers;

import com.fr.fs.privilege.auth.AuthenticateResult;
import com.fr.fs.web.AuthenticationHelper;
import com.fr.privilege.Authentication;
import com.fr.privilege.PlatformUtils;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;

/**
 * Checks report sign-ins against the platform's users: a name and password as the platform
 * sign-in does, granting the user's roles; a sign-in without password only where it already
 * carries authorities.
 */
public class PlatformAuthenticationProvider implements AuthenticationProvider {

    @Override
    public boolean authenticate(Authentication authentication) throws Exception {
        if (!(authentication instanceof UsernamePasswordAuthentication)) {
            return authentication.getAuthorities().length > 0;
        }
        AuthenticateResult result = AuthenticationHelper.doAuthenticate((String) authentication.getPrincipal(),
                (String) authentication.getCredentials(), true);
        if (!result.success()) {
            return false;
        }
        authentication.setAuthorities(PlatformUtils.createAuthorities(result.getFSAuthentication().getUserInfo().getId()));
        return true;
    }
}
