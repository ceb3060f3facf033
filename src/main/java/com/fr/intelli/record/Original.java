package com.fr.intelli.record;

/**
 * Where a recorded function point comes from.
 */
public enum Original {
    EMBED
}
