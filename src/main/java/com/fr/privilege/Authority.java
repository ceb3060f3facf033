package com.fr.privilege;

import com.fr.stable.privilege.AuthorityBridge;

import java.io.Serializable;

/**
 * An authority held by a signed-in user: the name of one of the user's roles.
 */
public class Authority implements AuthorityBridge, Serializable {
    private final String name;

    public Authority(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
