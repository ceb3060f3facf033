package com.fr.privilege.providers;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;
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
        String username = (String) authentication.getPrincipal();
        if (!AuthenticationHelper.doAuthenticate(username, (String) authentication.getCredentials(), true).success()) {
            return false;
        }
        User user = UserControl.getInstance().getUser(UserControl.getInstance().getUser(username).longValue());
        authentication.setAuthorities(PlatformUtils.createAuthorities(user.getId()));
        return true;
    }
}
