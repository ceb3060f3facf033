/*
 * Keeps one process-wide FSMonitor whose sign-in change listeners sit in a list that threads may
 * add to at the same time.
 */
package com.fr.fs;

import com.fr.fs.evt.LoginChangeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the platform's listeners.
 */
public class FSMonitor {
    private static final FSMonitor INSTANCE = new FSMonitor();

    /**
     * Copy-on-write, so an add never disturbs a reader that is iterating the list.
     */
    private final List<LoginChangeListener> loginChangeListeners = new CopyOnWriteArrayList<LoginChangeListener>();

    public static FSMonitor getInstance() {
        return INSTANCE;
    }

    public void addLoginChangeListener(LoginChangeListener listener) {
        loginChangeListeners.add(listener);
    }
}
