package com.fr.general;

import com.fr.general.http.HttpClient;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The client of the cloud centre, which tells the URL of each kind of outside service. It asks
 * GET &lt;fr.cloud.url&gt;?kind=&lt;kind&gt; and takes the text of a successful answer as the URL.
 */
public class CloudCenter {

    private static final int TIMEOUT = 3000;
    private static final CloudCenter INSTANCE = new CloudCenter();

    private CloudCenter() {
    }

    public static CloudCenter getInstance() {
        return INSTANCE;
    }

    /**
     * The URL the cloud centre gives for kind, or defaultUrl where it does not answer or answers
     * with an empty text.
     */
    public String acquireUrlByKind(String kind, String defaultUrl) {
        HttpClient client = new HttpClient(getServerUrl() + "?kind=" + URLEncoder.encode(String.valueOf(kind), StandardCharsets.UTF_8));
        client.setTimeout(TIMEOUT);
        try {
            String url = client.getResponseText().trim();
            return url.length() == 0 ? defaultUrl : url;
        } catch (IOException e) {
            return defaultUrl;
        }
    }

    private static String getServerUrl() {
        return System.getProperty("fr.cloud.url", "http://127.0.0.1:8078/cloud");
    }
}
