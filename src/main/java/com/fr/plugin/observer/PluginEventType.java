package com.fr.plugin.observer;

/**
 * When a listener hears of a plug-in: after it starts running, or before it stops.
 */
public enum PluginEventType {
    AfterRun, BeforeStop
}
