/* Stand-in for the cloud centre, which cannot be had here: a small HTTP server that tells the URL of each kind of outside service from its own settings. */
package com.fr.stub.cloud;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers what com.fr.general.CloudCenter asks: GET /cloud?kind=KIND on 127.0.0.1 gives the URL
 * of the system property fr.stub.cloud.kind.KIND as text, or 404 for a kind not set. The kind
 * sms_app defaults to the SMS stand-in, http://127.0.0.1:8077/sms.
 * Start: java -cp target/classes com.fr.stub.cloud.CloudStubServer (port: fr.stub.cloud.port, 8078).
 */
public class CloudStubServer {

    private static final String PREFIX = "fr.stub.cloud.kind.";

    private CloudStubServer() {
    }

    public static HttpServer start(int port) throws IOException {
        Map<String, String> urls = new HashMap<String, String>();
        urls.put("sms_app", "http://127.0.0.1:8077/sms");
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(PREFIX)) {
                urls.put(name.substring(PREFIX.length()), System.getProperty(name));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cloud", exchange -> {
            String kind = null;
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("kind=")) {
                    kind = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
                }
            }
            String url = kind == null ? null : urls.get(kind);
            byte[] body = (url == null ? "Unknown kind: " + kind : url).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(url == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("fr.stub.cloud.port", 8078);
        start(port);
        System.out.println("Cloud centre stand-in at http://127.0.0.1:" + port + "/cloud");
    }
}
