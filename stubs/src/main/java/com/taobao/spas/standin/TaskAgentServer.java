/*
 * Stand-in for the task agent, written for the SPAS SDK's tests and example: a plain stand-in that
 * commands no machine. It checks the HMAC-SHA1 signature the way StarAgentUtils makes it (hex of
 * the sorted raw parameters, sign left out, keyed by the agent's secret), refuses a bad one with
 * 403, records each exeurl as run on its node with the job result {"code":0,"message":...}, and
 * keeps the tasks by uid: /api/task answers SUCCESS and JOBRESULT, or with sync=false TASKS with a
 * uid per node; /api/query answers the task's STATUS and result, notfound for an unknown uid.
 */
package com.taobao.spas.standin;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.taobao.spas.sdk.common.param.ParamNode;
import com.taobao.spas.sdk.common.param.SortedParamList;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

public class TaskAgentServer extends LoopbackServer {

    private static final String[] NODE_PARAMS = {"servicetag", "hostname", "ip"};

    private final String key;

    private final String secret;

    private final Map<String, String> tasks = new ConcurrentHashMap<String, String>();

    public TaskAgentServer(int port, String key, String secret) throws IOException {
        super(port);
        this.key = key;
        this.secret = secret;
    }

    @Override
    protected void handle(HttpExchange exchange, String path, String body) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        if (!signed(params)) {
            answer(exchange, 403, "{\"SUCCESS\":false,\"ERRORMSG\":\"bad signature\"}");
            return;
        }
        JSONObject response = new JSONObject();
        if (path.equals("/api/query")) {
            String result = tasks.get(String.valueOf(params.get("uid")));
            response.put("STATUS", result == null ? "notfound" : "finish");
            response.put("SUCCESS", result != null);
            response.put("JOBRESULT", result);
            answer(exchange, 200, "[" + response.toJSONString() + "]");
            return;
        }
        String type = null;
        for (String name : NODE_PARAMS) {
            type = params.containsKey(name) ? name : type;
        }
        if (!path.equals("/api/task") || type == null || params.get("exeurl") == null) {
            answer(exchange, 404, "{\"SUCCESS\":false,\"ERRORMSG\":\"bad request\"}");
            return;
        }
        List<JSONObject> started = new ArrayList<JSONObject>();
        for (String node : params.get(type).split(",")) {
            JSONObject task = new JSONObject();
            task.put(type.toUpperCase(), node);
            task.put("UID", UUID.randomUUID().toString());
            tasks.put(task.getString("UID"), "{\"code\":0,\"message\":\"ran " + params.get("exeurl").replace("\"", "'")
                    + " on " + node + "\"}");
            started.add(task);
        }
        response.put("SUCCESS", true);
        if ("false".equals(params.get("sync"))) {
            response.put("TASKS", started);
        } else {
            response.put("UID", started.get(0).getString("UID"));
            response.put("JOBRESULT", tasks.get(started.get(0).getString("UID")));
        }
        answer(exchange, 200, response.toJSONString());
    }

    private boolean signed(Map<String, String> params) {
        if (!key.equals(params.get("key")) || params.get("sign") == null) {
            return false;
        }
        SortedParamList list = new SortedParamList();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!entry.getKey().equals("sign")) {
                list.add(new ParamNode(entry.getKey(), entry.getValue()));
            }
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(), "HmacSHA1"));
            return Hex.encodeHexString(mac.doFinal(list.toRawString().getBytes())).equals(params.get("sign"));
        } catch (Exception e) {
            return false;
        }
    }
}
