/*
 * Builds an embedded Jetty server with one servlet context and a single FRServlet mapping, starts
 * it, and returns it. main reads the port, starts the server and then blocks until the server
 * stops.
 */
package com.fr.web;

import org.eclipse.jetty.ee8.servlet.ServletContextHandler;
import org.eclipse.jetty.ee8.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * Starts the platform: Jetty on localhost, port from the system property fr.port (default 8075),
 * with {@link FRServlet} at /webroot/decision.
 */
public class FRServer {

    public static final String CONTEXT_PATH = "/webroot";
    public static final String SERVLET_PATH = "/decision";

    private FRServer() {
    }

    public static Server start(int port) throws Exception {
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        // Binds the loopback address only, so the server is not reachable from other hosts.
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath(CONTEXT_PATH);
        ServletHolder holder = new ServletHolder(new FRServlet());
        // An init order of 0 makes Jetty call FRServlet.init while the server starts, not on the
        // first request.
        holder.setInitOrder(0);
        context.addServlet(holder, SERVLET_PATH);
        server.setHandler(context);
        server.setStopAtShutdown(true);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        // Integer.getInteger falls back to 8075 when the property is missing or is not a number.
        int port = Integer.getInteger("fr.port", 8075);
        Server server = start(port);
        System.out.println("Listening on http://127.0.0.1:" + port + CONTEXT_PATH + SERVLET_PATH);
        // Blocks the main thread. The shutdown hook set by setStopAtShutdown stops the server.
        server.join();
    }
}
