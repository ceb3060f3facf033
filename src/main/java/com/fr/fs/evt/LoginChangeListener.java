package com.fr.fs.evt;

/**
 * Told when another sign-in page plugin is chosen.
 */
public interface LoginChangeListener {

    /**
     * @param id the id of the chosen plugin
     */
    void change(String id);
}
