package com.fr.stable.web;

/**
 * Told when the platform's servlet starts and stops.
 */
public interface ServletContextListener {

    void onServletStart();

    void onServletStop();
}
