package com.taobao.spas.sdk.common;

import com.sun.net.httpserver.HttpServer;
import com.taobao.spas.sdk.common.key.EncryptKeyCenter;
import com.taobao.spas.sdk.common.key.EncryptService;
import com.taobao.spas.sdk.common.utils.SpasHttpClient;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

public class HttpAndEncryptTest {

    @Test
    public void getPostAndErrorAnswers() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            for (int b; (b = in.read()) >= 0; ) {
                body.write(b);
            }
            String answer = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                    + exchange.getRequestHeaders().getFirst("X-Test") + " " + body.toString("UTF-8");
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("a", "x y&z");
            SpasHttpClient.HttpResult get = SpasHttpClient.httpGet(base + "/get",
                    Collections.singletonMap("X-Test", "h"), params, "UTF-8");
            assertEquals(200, get.code);
            assertEquals("GET a=x+y%26z h ", get.content);
            SpasHttpClient.HttpResult post = SpasHttpClient.httpPostJson(base + "/post", null, "{\"k\":1}", "UTF-8");
            assertEquals("POST null null {\"k\":1}", post.content);
            SpasHttpClient.HttpResult fail = SpasHttpClient.httpPostJson(base + "/fail", null, "{}", "UTF-8");
            assertEquals(500, fail.code);
            assertEquals("POST null null {}", fail.content);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void encryptWithRegisteredKeyCenterOnly() {
        EncryptService.registerKeyCenter("appA", new EncryptKeyCenter() {
            public String getKey(String appName, String peerAppName, Map<String, String> params) {
                return "appB".equals(peerAppName) ? "shared-key-between-appA-and-appB" : null;
            }
        });
        String cipher = EncryptService.encryptData("appA", "appB", "hello", null);
        assertNotEquals("hello", cipher);
        assertEquals("hello", EncryptService.decryptData("appA", "appB", cipher, null));
        assertNull(EncryptService.encryptData("appA", "appC", "hello", null));
        assertNull(EncryptService.encryptData("noCenter", "appB", "hello", null));
    }
}
