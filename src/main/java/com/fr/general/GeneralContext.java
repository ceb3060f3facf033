package com.fr.general;

import com.fr.plugin.manage.PluginFilter;
import com.fr.plugin.observer.PluginEvent;
import com.fr.plugin.observer.PluginEventListener;
import com.fr.plugin.observer.PluginEventType;
import com.fr.stable.EnvChangedListener;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the whole platform shares: its locale, and the listeners of plugin changes.
 */
public class GeneralContext {

    private static final List<PluginListening> PLUGIN_LISTENERS = new CopyOnWriteArrayList<PluginListening>();

    private GeneralContext() {
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /**
     * Calls listener on each event of that type whose plugin the filter accepts.
     */
    public static void listenPlugin(PluginEventType type, PluginEventListener listener, PluginFilter filter) {
        PLUGIN_LISTENERS.add(new PluginListening(type, listener, filter));
    }

    /**
     * Calls listener whenever a plugin that the filter accepts starts or stops running.
     */
    public static void listenPluginRunningChanged(PluginEventListener listener, PluginFilter filter) {
        listenPlugin(PluginEventType.AfterRun, listener, filter);
        listenPlugin(PluginEventType.BeforeStop, listener, filter);
    }

    /**
     * Hands an event of that type to its listeners; the plugin manager calls it.
     */
    public static void firePluginEvent(PluginEventType type, PluginEvent event) {
        for (PluginListening listening : PLUGIN_LISTENERS) {
            if (listening.type == type && listening.filter.accept(event.getContext())) {
                listening.listener.on(event);
            }
        }
    }

    /**
     * The work folder stays the same while the platform runs (WorkContext has no switch), so the
     * listener is never called.
     */
    public static void addEnvChangedListener(EnvChangedListener listener) {
    }

    private static final class PluginListening {
        private final PluginEventType type;
        private final PluginEventListener listener;
        private final PluginFilter filter;

        PluginListening(PluginEventType type, PluginEventListener listener, PluginFilter filter) {
            this.type = type;
            this.listener = listener;
            this.filter = filter;
        }
    }
}
