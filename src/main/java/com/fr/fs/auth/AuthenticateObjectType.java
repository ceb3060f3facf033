package com.fr.fs.auth;

import com.fr.fs.base.entity.User;

/**
 * How the platform checks a user's password at sign-in.
 */
public abstract class AuthenticateObjectType {

    /**
     * The name the type is installed and shown under.
     */
    public abstract String getName();

    /**
     * Whether the password is right for the stored user.
     */
    public abstract boolean authenticate(User user, String password) throws Exception;
}
