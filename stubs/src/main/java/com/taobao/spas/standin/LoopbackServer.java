/*
 * Base of the stand-in servers written for the SPAS SDK's tests and example: a JDK HTTP server on
 * the loopback address, on the caller's port (0 picks a free one).
 */
package com.taobao.spas.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public abstract class LoopbackServer {

    private final HttpServer server;

    protected LoopbackServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, exchange.getRequestURI().getPath(), body(exchange));
            } catch (RuntimeException e) {
                answer(exchange, 500, String.valueOf(e));
            }
        });
        server.start();
    }

    /** Answers one request; path and body as received. */
    protected abstract void handle(HttpExchange exchange, String path, String body) throws IOException;

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** host:port of the server, as the SDK's host settings take it */
    public String getHost() {
        return server.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    protected static void answer(HttpExchange exchange, int code, String content) throws IOException {
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return buf.toString("UTF-8");
    }
}
