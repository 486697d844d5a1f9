/*
 * Stand-in for the SPAS authentication server, written for the SPAS SDK's tests and example: it
 * refuses every licence request, so a service started against it runs with auth off.
 */
package com.taobao.spas.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class AuthenticationServer extends LoopbackServer {

    public AuthenticationServer(int port) throws IOException {
        super(port);
    }

    @Override
    protected void handle(HttpExchange exchange, String path, String body) throws IOException {
        answer(exchange, 200, "{\"status\":\"1\",\"code\":\"403\",\"message\":\"licence refused\"}");
    }
}
