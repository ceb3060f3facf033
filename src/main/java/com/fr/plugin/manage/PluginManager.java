package com.fr.plugin.manage;

import com.fr.general.GeneralContext;
import com.fr.plugin.context.PluginContext;
import com.fr.plugin.observer.PluginEvent;
import com.fr.plugin.observer.PluginEventType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The plug-ins known to the platform. None is installed unless registered.
 */
public class PluginManager {

    private static final List<PluginContext> CONTEXTS = new CopyOnWriteArrayList<PluginContext>();
    private static final PluginController CONTROLLER = new PluginController();

    private PluginManager() {
    }

    /**
     * Starts the plug-in: from now on it is handed out, and the AfterRun listeners hear of it.
     */
    public static void register(PluginContext context) {
        CONTEXTS.add(context);
        GeneralContext.firePluginEvent(PluginEventType.AfterRun, new PluginEvent(context));
    }

    /**
     * Stops the plug-in: the BeforeStop listeners hear of it, then it is no longer handed out.
     */
    public static void unregister(PluginContext context) {
        GeneralContext.firePluginEvent(PluginEventType.BeforeStop, new PluginEvent(context));
        CONTEXTS.remove(context);
    }

    /**
     * The plug-ins the filter accepts, in the order they were registered.
     */
    public static List<PluginContext> getContexts(PluginFilter filter) {
        List<PluginContext> list = new ArrayList<PluginContext>();
        for (PluginContext context : CONTEXTS) {
            if (filter.accept(context)) {
                list.add(context);
            }
        }
        return list;
    }

    /**
     * The plug-in of the id, or null.
     */
    public static PluginContext getContext(String id) {
        for (PluginContext context : CONTEXTS) {
            if (context.getID().equals(id)) {
                return context;
            }
        }
        return null;
    }

    public static PluginController getController() {
        return CONTROLLER;
    }

    /**
     * Makes the registered plug-ins current again after their folder was restored; plug-ins are
     * registered by code, so there is nothing to read back from the folder.
     */
    public static void reload() {
    }
}
