/* Stand-in for the SMS service of the cloud account, which cannot be had here: a small HTTP server that keeps the messages it is sent instead of sending them. */
package com.fr.stub.sms;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Answers, at /sms on 127.0.0.1, what com.fr.base.sms.SMSManager asks: GET account?username=
 * and send?username=&amp;mobile=&amp;content=, each with a JSON status and msg; GET messages lists
 * the messages kept. Each account starts with the balance of the system property
 * fr.stub.sms.balance (default 100 messages; a negative one makes accounts free and unlimited).
 * Start: java -cp target/classes com.fr.stub.sms.SMSStubServer (port: fr.stub.sms.port, 8077).
 */
public class SMSStubServer {

    private static final Pattern MOBILE = Pattern.compile("\\+?[0-9]{5,20}");

    private final int initialBalance;
    private final Map<String, Integer> balances = new HashMap<String, Integer>();
    private final List<String> messages = new ArrayList<String>();

    private SMSStubServer(int initialBalance) {
        this.initialBalance = initialBalance;
    }

    public static HttpServer start(int port, int initialBalance) throws IOException {
        SMSStubServer stub = new SMSStubServer(initialBalance);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sms/account", exchange -> stub.answer(exchange, stub.account(query(exchange))));
        server.createContext("/sms/send", exchange -> stub.answer(exchange, stub.send(query(exchange))));
        server.createContext("/sms/messages", exchange -> stub.answer(exchange, stub.messages()));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("fr.stub.sms.port", 8077);
        start(port, Integer.getInteger("fr.stub.sms.balance", 100));
        System.out.println("SMS stand-in at http://127.0.0.1:" + port + "/sms");
    }

    private synchronized String account(Map<String, String> query) {
        String username = query.get("username");
        if (username == null || username.isEmpty()) {
            return status("failed", "No cloud account is bound");
        }
        return "{\"status\":\"success\",\"applied\":true,\"balance\":" + balance(username)
                + ",\"free\":" + (initialBalance < 0) + "}";
    }

    private synchronized String send(Map<String, String> query) {
        String username = query.get("username");
        String mobile = query.get("mobile");
        String content = query.get("content");
        if (username == null || username.isEmpty()) {
            return status("failed", "No cloud account is bound");
        }
        if (mobile == null || !MOBILE.matcher(mobile).matches()) {
            return status("failed", "Invalid mobile number: " + mobile);
        }
        if (content == null || content.isEmpty()) {
            return status("failed", "Empty message");
        }
        int balance = balance(username);
        if (initialBalance >= 0) {
            if (balance <= 0) {
                return status("failed", "No messages left");
            }
            balances.put(username, balance - 1);
        }
        messages.add("{\"username\":" + quote(username) + ",\"mobile\":" + quote(mobile) + ",\"content\":"
                + quote(content) + ",\"time\":" + System.currentTimeMillis() + "}");
        return status("success", "Sent");
    }

    private synchronized String messages() {
        return "[" + String.join(",", messages) + "]";
    }

    private int balance(String username) {
        return balances.computeIfAbsent(username, name -> initialBalance);
    }

    private static String status(String status, String msg) {
        return "{\"status\":" + quote(status) + ",\"msg\":" + quote(msg) + "}";
    }

    private static String quote(String text) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
