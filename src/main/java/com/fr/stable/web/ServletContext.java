package com.fr.stable.web;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of the platform's servlet; the servlet tells them when it starts and stops.
 */
public class ServletContext {

    private static final List<ServletContextListener> LISTENERS = new CopyOnWriteArrayList<ServletContextListener>();
    private static volatile boolean started;

    private ServletContext() {
    }

    /**
     * A listener added after the start is told of the start at once.
     */
    public static void addServletContextListener(ServletContextListener listener) {
        LISTENERS.add(listener);
        if (started) {
            listener.onServletStart();
        }
    }

    public static void fireServletStartListener() {
        started = true;
        for (ServletContextListener listener : LISTENERS) {
            listener.onServletStart();
        }
    }

    /**
     * Tells every listener of the stop, then forgets them; one that fails does not keep the others from it.
     */
    public static void fireServletStopListener() {
        started = false;
        for (ServletContextListener listener : LISTENERS) {
            try {
                listener.onServletStop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        LISTENERS.clear();
    }
}
