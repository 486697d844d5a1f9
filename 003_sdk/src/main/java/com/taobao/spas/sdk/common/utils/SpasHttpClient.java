package com.taobao.spas.sdk.common.utils;

import java.io.IOException;
import java.util.Map;

/**
 * Both the client and its result type throw on construction, so no HTTP request can be made
 * through this copy.
 */
public class SpasHttpClient {

    public SpasHttpClient() {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.utils.SpasHttpClient was loaded by ").append(SpasHttpClient.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }

    /**
     * Declares IOException but only ever throws the unchecked loader error, so callers that catch
     * only IOException will not catch it.
     */
    public static HttpResult httpPostJson(String url, Map<String, String> headers, String body, String encoding) throws IOException {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.utils.SpasHttpClient was loaded by ").append(SpasHttpClient.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }

    /**
     * Its only constructor throws, so code and content can never be populated.
     */
    public static class HttpResult {
        public int code;

        public String content;

        public HttpResult(int code, String content) {
            throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.utils.SpasHttpClient$HttpResult was loaded by ").append(HttpResult.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
        }
    }
}
