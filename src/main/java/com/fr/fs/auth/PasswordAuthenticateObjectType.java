package com.fr.fs.auth;

import com.fr.fs.base.entity.User;
import com.fr.fs.control.UserControl;

/**
 * Checks the password stored for the user in the platform database.
 */
public class PasswordAuthenticateObjectType extends AuthenticateObjectType {
    public static final String NAME = "default";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean authenticate(User user, String password) {
        return UserControl.getInstance().checkPassword(user, password);
    }
}
