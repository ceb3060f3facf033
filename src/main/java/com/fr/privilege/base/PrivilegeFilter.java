package com.fr.privilege.base;

/**
 * A filter of the reports a user sees: the platform's own, or one a plugin installed.
 */
public interface PrivilegeFilter {

    int getID();
}
