package com.fr.privilege.base;

/**
 * A filter of the reports a user sees, installed by a plugin.
 */
public interface PrivilegeFilter {

    int getID();
}
