package com.fr.privilege.session;

import com.fr.privilege.Authority;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import java.io.Serializable;

/**
 * The report sign-in kept in a session: the name and the authorities granted. When the session
 * drops it (sign-out or end of the session) the session leaves the signed-in sessions.
 */
public class BasePrivilegeLoader implements HttpSessionBindingListener, Serializable {
    private final String username;
    private final Authority[] authorities;

    public BasePrivilegeLoader(String username, Authority[] authorities) {
        this.username = username;
        this.authorities = authorities;
    }

    public String getUsername() {
        return username;
    }

    public Authority[] getAuthorities() {
        return authorities;
    }

    @Override
    public void valueUnbound(HttpSessionBindingEvent event) {
        PrivilegeInfoSessionMananger.getSessionMap().remove(event.getSession().getId());
    }
}
