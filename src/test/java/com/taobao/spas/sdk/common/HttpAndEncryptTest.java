/*
 * Tests SpasHttpClient against local JDK HTTP and HTTPS servers, and EncryptService with a
 * registered key center. The plain server echoes the method, raw query, one header and the body.
 * Its answers show how the client encodes parameters and that an error response still returns its
 * body. The HTTPS test uses keytool to make two servers with fresh key pairs and trusts only the
 * first through the javax.net.ssl trust store properties. It expects the client to refuse both an
 * unknown certificate and a host name the certificate does not cover.
 */
package com.taobao.spas.sdk.common;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.taobao.spas.sdk.common.key.EncryptKeyCenter;
import com.taobao.spas.sdk.common.key.EncryptService;
import com.taobao.spas.sdk.common.utils.SpasHttpClient;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class HttpAndEncryptTest {

    @Test
    public void getPostAndErrorAnswers() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            for (int b; (b = in.read()) >= 0; ) {
                body.write(b);
            }
            // The echo joins method, raw query, the X-Test header and the body with spaces; a
            // missing query or header prints as "null".
            String answer = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                    + exchange.getRequestHeaders().getFirst("X-Test") + " " + body.toString("UTF-8");
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The /fail path answers 500 with the same echo body, so the test sees that the client
            // returns an error answer's content instead of throwing.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            Map<String, String> params = new LinkedHashMap<String, String>();
            // A space and an ampersand in the value; the expected query a=x+y%26z shows form
            // encoding of both.
            params.put("a", "x y&z");
            SpasHttpClient.HttpResult get = SpasHttpClient.httpGet(base + "/get",
                    Collections.singletonMap("X-Test", "h"), params, "UTF-8");
            assertEquals(200, get.code);
            // A GET has no body, so the echoed text ends in a trailing space.
            assertEquals("GET a=x+y%26z h ", get.content);
            SpasHttpClient.HttpResult post = SpasHttpClient.httpPostJson(base + "/post", null, "{\"k\":1}", "UTF-8");
            // No headers and no query were sent, so both echo as null.
            assertEquals("POST null null {\"k\":1}", post.content);
            SpasHttpClient.HttpResult fail = SpasHttpClient.httpPostJson(base + "/fail", null, "{}", "UTF-8");
            assertEquals(500, fail.code);
            assertEquals("POST null null {}", fail.content);
        } finally {
            server.stop(0);
        }
    }

    private static void keytool(File dir, String... args) throws Exception {
        String[] command = new String[args.length + 1];
        // keytool comes from the running JDK and runs inside dir, so the relative store and
        // certificate names land there; a nonzero exit fails the test.
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        assertEquals(0, new ProcessBuilder(command).directory(dir).inheritIO().start().waitFor());
    }

    /** An HTTPS server on loopback with a new key pair for the name localhost, kept in store. */
    private static HttpsServer httpsServer(File dir, String store) throws Exception {
        keytool(dir, "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost", "-validity", "2", "-storetype", "PKCS12", "-keystore", store,
                "-storepass", "changeit", "-keypass", "changeit");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(new File(dir, store)), "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Only key managers are set, so the server presents its key pair and does no client
        // checking.
        context.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * Any IOException counts as a refusal; a normal return fails the test with the URL.
     */
    private static void expectRefused(String url) {
        try {
            SpasHttpClient.httpGet(url, null, null, "UTF-8");
            fail("accepted " + url);
        } catch (IOException expected) {
        }
    }

    @Test
    public void httpsChecksTheServerCertificateAndItsName() throws Exception {
        File dir = Files.createTempDirectory("spas-tls").toFile();
        // Two servers with separate key pairs; only the trusted one's certificate is exported and
        // imported into trust.p12.
        HttpsServer trusted = httpsServer(dir, "trusted.p12");
        HttpsServer unknown = httpsServer(dir, "unknown.p12");
        keytool(dir, "-exportcert", "-alias", "server", "-keystore", "trusted.p12", "-storepass", "changeit", "-file", "trusted.cer");
        keytool(dir, "-importcert", "-noprompt", "-alias", "server", "-file", "trusted.cer", "-storetype", "PKCS12",
                "-keystore", "trust.p12", "-storepass", "changeit");
        // These properties make trust.p12 the JVM's default trust store, so only the trusted
        // server's certificate is accepted. The finally block clears them again.
        System.setProperty("javax.net.ssl.trustStore", new File(dir, "trust.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        try {
            String port = ":" + trusted.getAddress().getPort();
            assertEquals("ok", SpasHttpClient.httpGet("https://localhost" + port + "/", null, null, "UTF-8").content);
            // Same trusted server reached by IP address: the certificate names only localhost, so
            // the host name check must refuse.
            expectRefused("https://127.0.0.1" + port + "/");
            // Right host name, but this certificate is not in the trust store.
            expectRefused("https://localhost:" + unknown.getAddress().getPort() + "/");
        } finally {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            System.clearProperty("javax.net.ssl.trustStoreType");
            trusted.stop(0);
            unknown.stop(0);
        }
    }

    @Test
    public void encryptWithRegisteredKeyCenterOnly() {
        EncryptService.registerKeyCenter("appA", new EncryptKeyCenter() {
            public String getKey(String appName, String peerAppName, Map<String, String> params) {
                // Gives a key only for peer appB and null for any other peer.
                return "appB".equals(peerAppName) ? "shared-key-between-appA-and-appB" : null;
            }
        });
        String cipher = EncryptService.encryptData("appA", "appB", "hello", null);
        assertNotEquals("hello", cipher);
        assertEquals("hello", EncryptService.decryptData("appA", "appB", cipher, null));
        // Encryption gives null both when the center has no key for the peer and when no center is
        // registered for the app.
        assertNull(EncryptService.encryptData("appA", "appC", "hello", null));
        assertNull(EncryptService.encryptData("noCenter", "appB", "hello", null));
    }
}
