package com.fr.web;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * One platform for the whole test run, started as the main class starts it, in a temporary work
 * folder, with the system manager "admin" (password "admin1") set on first start.
 */
public final class TestServer {

    public static final String MANAGER = "admin";
    public static final String MANAGER_PASSWORD = "admin1";

    private static Server server;
    private static Path work;
    private static String base;

    private TestServer() {
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        work = Files.createTempDirectory("fr-test").resolve("WEB-INF");
        Files.createDirectories(work);
        System.setProperty("fr.work", work.toString());
        server = FRServer.start(0);
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
                + FRServer.CONTEXT_PATH + FRServer.SERVLET_PATH;
        Client manager = new Client();
        manager.post("op=fs_load&cmd=setSystemManagerPW", "fine_username", MANAGER, "fine_password", MANAGER_PASSWORD);
    }

    /**
     * Stops the platform (its servlet tells the stop listeners) and starts it again on the same work folder.
     */
    public static synchronized void restart() throws Exception {
        server.stop();
        server = FRServer.start(0);
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
                + FRServer.CONTEXT_PATH + FRServer.SERVLET_PATH;
    }

    public static Path work() {
        return work;
    }

    /**
     * A browser of its own: it keeps its cookies, so a sign-in lasts across its requests.
     */
    public static class Client {

        private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

        public static Client manager() throws Exception {
            Client client = new Client();
            client.signIn(MANAGER, MANAGER_PASSWORD);
            return client;
        }

        public HttpResponse<String> signIn(String user, String password) throws Exception {
            return post("op=fs_load&cmd=login", "fine_username", user, "fine_password", password);
        }

        public HttpResponse<String> get(String query) throws Exception {
            return http.send(HttpRequest.newBuilder(URI.create(base + "?" + query)).build(),
                    HttpResponse.BodyHandlers.ofString());
        }

        /**
         * Posts the name/value pairs as a form.
         */
        public HttpResponse<String> post(String query, String... pairs) throws Exception {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(pairs[i], StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
            }
            HttpRequest request = HttpRequest.newBuilder(URI.create(base + "?" + query))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
            return http.send(request, HttpResponse.BodyHandlers.ofString());
        }
    }
}
