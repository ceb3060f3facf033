package com.fr.privilege;

import com.fr.fs.control.CustomRoleControl;
import com.fr.stable.privilege.AuthorityBridge;

import java.io.Serializable;

/**
 * A report sign-in: who signs in, with what, and the authorities the provider granted.
 */
public abstract class Authentication implements Serializable {
    private Authority[] authorities;

    protected Authentication(Authority[] authorities) {
        this.authorities = authorities == null ? new Authority[0] : authorities;
    }

    /**
     * The name of who signs in; null where it is not known.
     */
    public abstract Object getPrincipal();

    public abstract Object getCredentials();

    public AuthorityBridge[] getAuthorities() {
        return authorities;
    }

    public void setAuthorities(Authority[] authorities) {
        this.authorities = authorities;
    }

    /**
     * Whether an authority is the system manager's role.
     */
    public boolean isRoot() {
        for (Authority authority : authorities) {
            if (CustomRoleControl.SUPER_CUSTOM_ROLE_NAME.equals(authority.getName())) {
                return true;
            }
        }
        return false;
    }
}
