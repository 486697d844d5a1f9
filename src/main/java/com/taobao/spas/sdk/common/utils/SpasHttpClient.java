/*
 * Both request methods build a connection with open, which sets the socket factory for HTTPS, the
 * method, both timeouts and the caller's headers. They then pass it to read, which fetches the
 * status and body and then disconnects. The encoding argument serves for query escaping, request
 * body bytes, the JSON content type and decoding the answer. Network and charset errors propagate
 * as IOException.
 */
package com.taobao.spas.sdk.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Plain HTTP(S) client of the SDK. Timeouts and HTTPS come from SpasHttpUtils; any answer,
 * non-2xx ones included, comes back as an HttpResult.
 */
public class SpasHttpClient {

    public SpasHttpClient() {
    }

    /**
     * GET with the params URL-encoded into the query.
     */
    public static HttpResult httpGet(String url, Map<String, String> headers, Map<String, String> params, String encoding) throws IOException {
        StringBuilder sb = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            char sep = url.indexOf('?') < 0 ? '?' : '&';
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(sep).append(URLEncoder.encode(entry.getKey(), encoding)).append('=');
                // A null value still emits the key, as in "b=".
                if (entry.getValue() != null) {
                    sb.append(URLEncoder.encode(entry.getValue(), encoding));
                }
                sep = '&';
            }
        }
        HttpURLConnection conn = open(sb.toString(), "GET", headers);
        return read(conn, encoding);
    }

    public static HttpResult httpPostJson(String url, Map<String, String> headers, String body, String encoding) throws IOException {
        HttpURLConnection conn = open(url, "POST", headers);
        // Set after the caller's headers, so it replaces any Content-Type they carried.
        conn.setRequestProperty("Content-Type", "application/json; charset=" + encoding);
        // Must come before getOutputStream, which otherwise refuses to open the body stream.
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        try {
            // A null body throws NullPointerException here; the finally still closes the stream.
            out.write(body.getBytes(encoding));
        } finally {
            out.close();
        }
        return read(conn, encoding);
    }

    private static HttpURLConnection open(String url, String method, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (conn instanceof HttpsURLConnection) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(SpasHttpUtils.getSSLSocketFactory());
        }
        conn.setRequestMethod(method);
        conn.setConnectTimeout(SpasHttpUtils.getConnTimeout());
        conn.setReadTimeout(SpasHttpUtils.getReadTimeout());
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        return conn;
    }

    private static HttpResult read(HttpURLConnection conn, String encoding) throws IOException {
        try {
            int code = conn.getResponseCode();
            // 2xx bodies come from the input stream and all others from the error stream, which
            // can be null when the server sent no body.
            InputStream in = code >= 200 && code < 300 ? conn.getInputStream() : conn.getErrorStream();
            String content = null;
            if (in != null) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                try {
                    byte[] chunk = new byte[4096];
                    // read returns -1 at end of stream, which ends the loop.
                    for (int n; (n = in.read(chunk)) > 0; ) {
                        buf.write(chunk, 0, n);
                    }
                } finally {
                    in.close();
                }
                content = buf.toString(encoding);
            }
            return new HttpResult(code, content);
        } finally {
            // Runs even when getResponseCode throws, so disconnect is called on every path.
            conn.disconnect();
        }
    }

    /**
     * Status code and body of an answer.
     */
    public static class HttpResult {
        public int code;

        /**
         * Null when the answer had no readable stream.
         */
        public String content;

        public HttpResult(int code, String content) {
            this.code = code;
            this.content = content;
        }
    }
}
