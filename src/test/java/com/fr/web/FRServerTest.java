package com.fr.web;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Requests through the start: Jetty with the platform servlet, as the main class starts it.
 */
class FRServerTest {

    private static Server server;
    private static String base;
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .cookieHandler(new java.net.CookieManager()).build();

    @BeforeAll
    static void start() throws Exception {
        System.setProperty("fr.work", Files.createTempDirectory("fr-work").toString());
        server = FRServer.start(0);
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        base = "http://127.0.0.1:" + port + FRServer.CONTEXT_PATH + FRServer.SERVLET_PATH;
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    static HttpResponse<String> get(String query) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(base + "?" + query)).build();
        return CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void unknownOpIsAnErrorNotACrash() throws Exception {
        assertEquals(404, get("op=no_such_op").statusCode());
        assertEquals(404, get("cmd=x").statusCode());
    }
}
