package com.fr.fs.privilege.auth;

import com.fr.fs.base.entity.UserInfo;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import java.io.Serializable;

/**
 * A platform sign-in, kept in the HTTP session. When the session drops it (sign-out or end of the
 * session) the session leaves the signed-in sessions.
 */
public class FSAuthentication implements HttpSessionBindingListener, Serializable {
    private final UserInfo userInfo;

    public FSAuthentication(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public void valueUnbound(HttpSessionBindingEvent event) {
        FSAuthenticationManager.getSessionMap().remove(event.getSession().getId());
    }
}
