package com.fr.stable.web;

/**
 * A listener that does nothing unless a method is overridden.
 */
public class ServletContextAdapter implements ServletContextListener {

    @Override
    public void onServletStart() {
    }

    @Override
    public void onServletStop() {
    }
}
