package com.fr.general.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches one URL with GET.
 */
public class HttpClient {

    private final String url;
    private int timeout;

    public HttpClient(String url) {
        this.url = url;
    }

    /**
     * The connect and read timeout in milliseconds; 0 waits without end.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * The body of the answer, read as UTF-8.
     *
     * @throws IOException when the server cannot be reached or answers with an error status
     */
    public String getResponseText() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        try (InputStream in = conn.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }
}
