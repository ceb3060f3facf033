package com.fr.general.http;

import java.io.ByteArrayOutputStream;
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
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }
}
