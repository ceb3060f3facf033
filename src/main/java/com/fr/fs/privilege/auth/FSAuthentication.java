package com.fr.fs.privilege.auth;

import com.fr.fs.base.entity.UserInfo;

import java.io.Serializable;

/**
 * A platform sign-in, kept in the HTTP session.
 */
public class FSAuthentication implements Serializable {
    private final UserInfo userInfo;

    public FSAuthentication(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
