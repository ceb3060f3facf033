/*
 * Holds one eagerly created instance; its user controller is whatever UserControl.getInstance()
 * returns at each call, not a stored reference.
 */
package com.fr.decision.authority;

import com.fr.fs.control.UserControl;

/**
 * Entry to the users and their roles.
 */
public class AuthorityContext {
    private static final AuthorityContext INSTANCE = new AuthorityContext();

    public static AuthorityContext getInstance() {
        return INSTANCE;
    }

    public UserControl getUserController() {
        return UserControl.getInstance();
    }
}
