package com.fr.stable;

/**
 * Told when the platform's work environment changes.
 */
public interface EnvChangedListener {

    void envChanged();
}
