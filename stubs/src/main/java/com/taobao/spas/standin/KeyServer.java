/*
 * Stand-in for the SPAS key server that RemoteKeyStore asks, written for the SPAS SDK's tests and
 * example. It checks the caller's signature (X-Spas-Access-Key, X-Spas-Sign: the body signed with
 * the caller's secret key) and answers from its own key table: /api/account/v1/getKeyInfo gives an
 * accessKey's app name and secret key (DESede-encrypted with the caller's secret key),
 * /api/account/v1/validateKeys the asked keys that the table still holds.
 */
package com.taobao.spas.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.taobao.spas.sdk.common.sec.DESedeUtils;
import com.taobao.spas.sdk.common.sign.SpasSigner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KeyServer extends LoopbackServer {

    private final Map<String, String> callers = new ConcurrentHashMap<String, String>();

    private final Map<String, String[]> keys = new ConcurrentHashMap<String, String[]>();

    public KeyServer(int port) throws IOException {
        super(port);
    }

    /** A service allowed to ask, with its secret key. */
    public void putCaller(String accessKey, String secretKey) {
        callers.put(accessKey, secretKey);
    }

    public void putKey(String accessKey, String appName, String secretKey) {
        keys.put(accessKey, new String[] {appName, secretKey});
    }

    public void removeKey(String accessKey) {
        keys.remove(accessKey);
    }

    @Override
    protected void handle(HttpExchange exchange, String path, String body) throws IOException {
        String callerSecret = callers.get(String.valueOf(exchange.getRequestHeaders().getFirst("X-Spas-Access-Key")));
        if (callerSecret == null || !SpasSigner.sign(body, callerSecret).equals(exchange.getRequestHeaders().getFirst("X-Spas-Sign"))) {
            answer(exchange, 403, "{\"status\":\"1\",\"code\":\"403\",\"message\":\"bad signature\"}");
            return;
        }
        JSONObject request = JSON.parseObject(body);
        JSONObject content = new JSONObject();
        if (path.endsWith("/getKeyInfo")) {
            String[] key = keys.get(String.valueOf(request.getString("accessKey")));
            if (key == null) {
                answer(exchange, 200, "{\"status\":\"1\",\"code\":\"404\",\"message\":\"unknown accessKey\"}");
                return;
            }
            DESedeUtils encoder = new DESedeUtils();
            encoder.init(DESedeUtils.ENCRYPT_MODE, callerSecret);
            content.put("name", key[0]);
            content.put("secretKey", encoder.encrypt(key[1]));
        } else if (path.endsWith("/validateKeys")) {
            List<String> valid = new ArrayList<String>();
            List<String> asked = JSON.parseArray(request.getString("keys"), String.class);
            for (String accessKey : asked) {
                if (keys.containsKey(accessKey)) {
                    valid.add(accessKey);
                }
            }
            content.put("keys", valid);
        } else {
            answer(exchange, 404, "{\"status\":\"1\",\"code\":\"404\",\"message\":\"no such api\"}");
            return;
        }
        JSONObject response = new JSONObject();
        response.put("status", "0");
        response.put("code", "0");
        response.put("content", content);
        answer(exchange, 200, response.toJSONString());
    }
}
