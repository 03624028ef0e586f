// Stand-in for the suggestion and record server: a small HTTP server on 127.0.0.1 that keeps
// every form posted to it, by path, and answers {"flag":"0",...}.
package com.valdetro.stubs;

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

public class StubServer {
    private static final byte[] ANSWER = "{\"flag\":\"0\",\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
    private final HttpServer server;
    private final Map<String, List<Map<String, String>>> posts = new HashMap<>();

    /** Starts on a free port and points J's address setting at it. */
    public StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> form = new HashMap<>();
            for (String pair : body.split("&")) {
                String[] parts = pair.split("=", 2);
                form.put(URLDecoder.decode(parts[0], "UTF-8"),
                        parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
            synchronized (posts) {
                posts.computeIfAbsent(exchange.getRequestURI().getPath(), k -> new ArrayList<>()).add(form);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, ANSWER.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(ANSWER);
            }
        });
        server.start();
        System.setProperty(ShadowJ.SERVER, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** The forms posted to path, oldest first. */
    public List<Map<String, String>> posts(String path) {
        synchronized (posts) {
            return new ArrayList<>(posts.getOrDefault(path, new ArrayList<>()));
        }
    }

    public void stop() {
        server.stop(0);
    }
}
