package com.akamai.media;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** A 127.0.0.1 server of fixed answers by path; it keeps each request as "METHOD path-and-query body". */
class TestServer {
    final Map<String, Object[]> answers = new ConcurrentHashMap<>();
    final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    TestServer() throws IOException {
        // Port 0 lets the system pick a free port; url reads it back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Reads the whole request body so it can be recorded.
            for (int b; (b = in.read()) >= 0; ) body.write(b);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            // Matched on path only, with the query ignored; unknown paths get an empty 404.
            Object[] answer = answers.getOrDefault(exchange.getRequestURI().getPath(), new Object[] {404, "text/plain", ""});
            // A byte[] body is sent as is, anything else as its UTF-8 string.
            byte[] data = answer[2] instanceof byte[] ? (byte[]) answer[2] : answer[2].toString().getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", (String) answer[1]);
            // HttpServer takes -1 as no body, so an empty answer sends none.
            exchange.sendResponseHeaders((Integer) answer[0], data.length == 0 ? -1 : data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        });
        server.start();
    }

    void serve(String path, int code, String type, Object body) {
        answers.put(path, new Object[] {code, type, body});
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    void stop() {
        server.stop(0);
    }
}
