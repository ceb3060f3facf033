package com.fr.stable.privilege;

/**
 * A right that an authenticated user holds.
 */
public interface AuthorityBridge {
}
