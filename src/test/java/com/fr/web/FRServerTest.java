/*
 * Sends requests with no sign-in to the shared platform and checks how op and cmd pick a service:
 * an unknown or missing op gives 404, a known op with an unknown cmd gives 400, and the sign-in
 * page is served as an HTML form.
 */
package com.fr.web;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Requests through the start: Jetty with the platform servlet, as the main class starts it.
 */
class FRServerTest {

    @BeforeAll
    static void start() throws Exception {
        TestServer.start();
    }

    @Test
    void opGoesToItsServiceAndUnknownOpIsAnError() throws Exception {
        TestServer.Client client = new TestServer.Client();
        // An op no service handles gives 404.
        assertEquals(404, client.get("op=no_such_op").statusCode());
        // A request with a cmd but no op also gives 404.
        assertEquals(404, client.get("cmd=x").statusCode());
        assertTrue(client.get("op=fs_load&cmd=fs_signin").body().contains("<form"));
        // A known op with an unknown cmd gives 400, not 404.
        assertEquals(400, client.get("op=fs_load&cmd=no_such_cmd").statusCode());
    }
}
