/*
 * Signs and sends HTTP GET requests to a task agent service. executeSync runs a URL on one node
 * and waits for the outcome, executeAsync submits a URL to many nodes in batches and returns a map
 * from node to task uid, and queryExeResult looks up one uid and maps the reply onto
 * AgentTaskStatus. All three read the static host, key and secret, so the setters must run first;
 * a null key or secret makes each request method log and fail. Each builds a SortedParamList of
 * request fields, signs its raw string with HMAC-SHA1 under the secret, and sends the same fields
 * plus the sign as request parameters. Failures are logged with a SpasLogCode and reported through
 * a false, null or ERROR return rather than thrown.
 */
package com.taobao.spas.sdk.autokey.agent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.spas.sdk.common.autokey.AgentNodeType;
import com.taobao.spas.sdk.common.autokey.AgentTaskStatus;
import com.taobao.spas.sdk.common.log.SpasLogCode;
import com.taobao.spas.sdk.common.log.SpasLogger;
import com.taobao.spas.sdk.common.param.ParamNode;
import com.taobao.spas.sdk.common.param.SortedParamList;
import com.taobao.spas.sdk.common.utils.SpasHttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

public class StarAgentUtils {
    /**
     * Base URL of the agent; the task or query path is appended to it for every request, and
     * setHost replaces it.
     */
    private static String host = "http://task-agent.example";
    private static String task = "/api/task";
    private static String query = "/api/query";
    /**
     * key and secret stay null until their setters run, and every request method checks both
     * before building a request.
     */
    private static String key;
    private static String secret;
    
    /**
     * Wire names of request parameters; each name is used both in the signed list and in the map
     * that is actually sent.
     */
    enum RequestParam {
        SERVICETAG("servicetag"),
        HOSTNAME("hostname"),
        IP("ip"),
        EXEURL("exeurl"),
        TIMESTAMP("timestamp"),
        KEY("key"),
        SIGN("sign"),
        SYNC("sync"),
        UID("uid");
        
        private String name;
        
        private RequestParam(String name) {
            this.name = name;
        }
        
        public String getName() {
            return this.name;
        }
    }
    
    /**
     * Field names read from the agent's JSON replies, in upper case, unlike the request names.
     */
    enum ResponseParam {
        SUCCESS("SUCCESS"),
        MESSAGE("ERRORMSG"),
        RESULT("JOBRESULT"),
        UID("UID"),
        TASKS("TASKS"),
        STATUS("STATUS"),
        SERVICETAG("SERVICETAG"),
        HOSTNAME("HOSTNAME"),
        IP("IP");
        
        private String name;
        
        private ResponseParam(String name) {
            this.name = name;
        }
        
        public String getName() {
            return this.name;
        }
    }
    
    /**
     * Task states the query reply can report in STATUS, matched by their lower-case wire names.
     */
    enum ExecStatus {
        FINISH("finish"),
        RUNNING("running"),
        NOTFOUND("notfound");
        
        private String name;
        
        private ExecStatus(String name) {
            this.name = name;
        }
        
        /**
         * Linear scan over the constants; a null or unmatched name falls through to null, which
         * queryExeResult logs and turns into ERROR.
         */
        static ExecStatus getStatusByName(String name) {
            for (ExecStatus status: ExecStatus.values()) {
                if (status.name.equals(name)) {
                    return status;
                }
            }
            return null;
        }
    }
    
    public static void setHost(String hostName) {
        host = "http://" + hostName;
    }
    
    public static void setKey(String key) {
        StarAgentUtils.key = key;
    }
    
    public static void setSecret(String secret) {
        StarAgentUtils.secret = secret;
    }
    
    /**
     * Runs exeurl on one node and waits for the agent's answer; returns true only when the reply
     * is HTTP 200, parses as a JSON object and has SUCCESS true. result, when non-null with at
     * least one slot, is an out-parameter: slot 0 receives JOBRESULT whenever the reply parses, on
     * success and on failure alike. A null or blank node or exeurl returns false without logging.
     */
    public static boolean executeSync(String node, AgentNodeType type, String exeurl, String[] result) {
        
        if ((node == null) || (node.trim().isEmpty()) || (exeurl == null) || (exeurl.trim().isEmpty())) {
            return false;
        }
        
        if ((key == null) || (secret == null)) {
            SpasLogger.error(SpasLogCode.SPAS0013, "StarAgent missing key or secret");
            return false;
        }
        
        // Seconds since the epoch, truncated: 12345 ms gives "12". The same string goes into the
        // signed data and into the sent parameters.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, String> params = new HashMap<String, String>();
        SortedParamList paramList = new SortedParamList();
        
        // The type picks the single parameter that names the target; any other type adds no target
        // parameter, and a null type throws NullPointerException from the switch.
        switch (type) {
        case SERVICETAG:
            paramList.add(new ParamNode(RequestParam.SERVICETAG.getName(), node));
            params.put(RequestParam.SERVICETAG.getName(), node);
            break;
            
        case HOSTNAME:
            paramList.add(new ParamNode(RequestParam.HOSTNAME.getName(), node));
            params.put(RequestParam.HOSTNAME.getName(), node);
            break;
            
        case IP:
            paramList.add(new ParamNode(RequestParam.IP.getName(), node));
            params.put(RequestParam.IP.getName(), node);
            break;
            
        default:
            break;
        }
        
        // sign itself is left out of this list because it is computed over the list; it is added
        // only to the sent map afterwards.
        paramList.add(new ParamNode(RequestParam.EXEURL.getName(), exeurl));
        paramList.add(new ParamNode(RequestParam.TIMESTAMP.getName(), timestamp));
        paramList.add(new ParamNode(RequestParam.KEY.getName(), key));
        
        String data = paramList.toRawString();
        
        String sign = null;
        
        // Any exception from the Mac setup or digest fails the request with false before anything
        // is sent.
        try {
            sign = StarAgentUtils.sign(data, secret);
        } catch (Exception e) {
            SpasLogger.error(SpasLogCode.SPAS0024, "Failed to calculate signature for StarAgent request:" + data, e);
            return false;
        }
        
        params.put(RequestParam.EXEURL.getName(), exeurl);
        params.put(RequestParam.TIMESTAMP.getName(), timestamp);
        params.put(RequestParam.KEY.getName(), key);
        params.put(RequestParam.SIGN.getName(), sign);
        
        SpasHttpClient.HttpResult res = null;
        
        try {
            // A transport IOException returns false; a non-200 status is handled further down.
            res = SpasHttpClient.httpGet(host + task, null, params, "UTF-8");
        } catch (IOException e) {
            SpasLogger.error(SpasLogCode.SPAS0025, "StarAgent request send failed, url: " + host + task + " params: "
                    + params.toString(), e);
            return false;
        }
        
        // A 200 still needs a JSON object body; a parse error leaves obj null, which is then
        // logged as missing content.
        if (res.code == 200) {
            JSONObject obj = null;
            try {
                obj = JSONObject.parseObject(res.content);
            } catch (Exception e) {
                // A reply that does not parse is reported below as missing content.
            }
            
            if (obj != null) {
                
                // getBooleanValue yields false when SUCCESS is absent, so a reply without it
                // counts as a failed task.
                boolean success = obj.getBooleanValue(ResponseParam.SUCCESS.getName());
                
                // set job result
                if ((result != null) && (result.length > 0)) {
                    result[0] = obj.getString(ResponseParam.RESULT.getName());
                }
                
                if (success) {
                    return true;
                } else {
                    // Null fields are logged as empty strings so the message stays readable.
                    String message = obj.getString(ResponseParam.MESSAGE.getName());
                    String jobResult = obj.getString(ResponseParam.RESULT.getName());
                    String uid = obj.getString(ResponseParam.UID.getName());
                    
                    SpasLogger.error(SpasLogCode.SPAS0017, "StarAgent task failed, message: "
                            + (message == null ? "" : message) + " jobResult: " + (jobResult == null ? "" : jobResult)
                            + " uid: " + (uid == null ? "" : uid) + " params: " + params.toString());
                    return false;
                }
            } else {
                SpasLogger.error(SpasLogCode.SPAS0015, "StarAgent response missing content, params: "
                        + params.toString());
                return false;
            }
            
        } else {
            SpasLogger.error(SpasLogCode.SPAS0016, "StarAgent request failed, code: " + res.code
                    + " content: " + res.content);
            return false;
        }
    }
    
    /**
     * Submits exeurl to every node with sync=false and returns a map from node name to task uid
     * for later polling through queryExeResult. The node name comes from each task entry's
     * SERVICETAG, else HOSTNAME, else IP. A null or empty list or a blank exeurl returns null
     * without logging. Missing credentials, a signing error, a transport error or a bad reply in
     * any batch returns null, discarding the uids already collected from earlier batches.
     */
    public static Map<String, String> executeAsync(List<String> nodes, AgentNodeType type, String exeurl) {
        
        final int BATCH_LIMIT = 100;
        
        if ((nodes == null) || (nodes.isEmpty()) || (exeurl == null) || (exeurl.trim().isEmpty())) {
            return null;
        }
        
        if ((key == null) || (secret == null)) {
            SpasLogger.error(SpasLogCode.SPAS0013, "StarAgent missing key or secret");
            return null;
        }
        
        Map<String, String> result = new HashMap<String, String>();
        
        String address = null;
        int startIdx = 0;
        // endIdx is the exclusive end of the current batch and startIdx carries over between
        // batches. With 250 nodes the batches cover indexes 0–99, 100–199 and 200–249, while
        // endIdx moves through 100, 200 and 300.
        int endIdx = BATCH_LIMIT;
        
        // nodes are sent in comma-separated batches of at most BATCH_LIMIT entries
        while (startIdx < nodes.size()) {
            StringBuilder sb = new StringBuilder();
            for (; ((startIdx < nodes.size()) && (startIdx < endIdx)); startIdx++) {
                String n = nodes.get(startIdx);
                // Joins with commas and no leading comma, so ["a", "b"] becomes "a,b".
                if (sb.length() == 0) {
                    sb.append(n);
                } else {
                    sb.append("," + n);
                }
            }
            
            address = sb.toString();
            
            // Each batch gets a fresh timestamp and its own signature.
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            Map<String, String> params = new HashMap<String, String>();
            SortedParamList paramList = new SortedParamList();
            
            switch (type) {
            case SERVICETAG:
                paramList.add(new ParamNode(RequestParam.SERVICETAG.getName(), address));
                params.put(RequestParam.SERVICETAG.getName(), address);
                break;
                
            case HOSTNAME:
                paramList.add(new ParamNode(RequestParam.HOSTNAME.getName(), address));
                params.put(RequestParam.HOSTNAME.getName(), address);
                break;
                
            case IP:
                paramList.add(new ParamNode(RequestParam.IP.getName(), address));
                params.put(RequestParam.IP.getName(), address);
                break;
                
            default:
                break;
            }
            
            paramList.add(new ParamNode(RequestParam.EXEURL.getName(), exeurl));
            paramList.add(new ParamNode(RequestParam.TIMESTAMP.getName(), timestamp));
            paramList.add(new ParamNode(RequestParam.KEY.getName(), key));
            // sync=false goes into both the signed list and the sent map, so the signature covers
            // it; executeSync sends no sync parameter.
            paramList.add(new ParamNode(RequestParam.SYNC.getName(), "false"));
            
            String data = paramList.toRawString();
            
            String sign = null;
            
            try {
                sign = StarAgentUtils.sign(data, secret);
            } catch (Exception e) {
                SpasLogger.error(SpasLogCode.SPAS0024, "Failed to calculate signature for StarAgent request:" + data, e);
                return null;
            }
            
            params.put(RequestParam.EXEURL.getName(), exeurl);
            params.put(RequestParam.TIMESTAMP.getName(), timestamp);
            params.put(RequestParam.KEY.getName(), key);
            params.put(RequestParam.SYNC.getName(), "false");
            params.put(RequestParam.SIGN.getName(), sign);
            
            SpasHttpClient.HttpResult res = null;
            
            try {
                res = SpasHttpClient.httpGet(host + task, null, params, "UTF-8");
            } catch (IOException e) {
                SpasLogger.error(SpasLogCode.SPAS0025, "StarAgent request send failed, url: " + host + task
                        + " params: " + params.toString(), e);
                return null;
            }
            
            if (res.code == 200) {
                JSONObject obj = null;
                try {
                    obj = JSONObject.parseObject(res.content);
                } catch (Exception e) {
                    // A reply that does not parse is reported below as missing content.
                }
                if (obj != null) {
                    // Only entries naming a node and carrying a UID are kept, so the map can hold
                    // fewer entries than nodes were sent. A node name reported twice keeps the
                    // last uid.
                    JSONArray tasks = obj.getJSONArray(ResponseParam.TASKS.getName());
                    if (tasks != null) {
                        for (int i = 0; i < tasks.size(); i++) {
                            JSONObject task = tasks.getJSONObject(i);
                            if (task != null) {
                                String n = task.getString(ResponseParam.SERVICETAG.getName());
                                if (n == null) {
                                    n = task.getString(ResponseParam.HOSTNAME.getName());
                                }
                                if (n == null) {
                                    n = task.getString(ResponseParam.IP.getName());
                                }
                                String uid = task.getString(ResponseParam.UID.getName());
                                if ((n != null) && (uid != null)) {
                                    result.put(n, uid);
                                }
                            }
                        }
                    } else {
                        // A 200 reply without a TASKS array fails the whole call, not just this
                        // batch.
                        SpasLogger.error(SpasLogCode.SPAS0014, "StarAgent response missing "
                                + ResponseParam.TASKS.getName() + ", params: " + params.toString());
                        return null;
                    }
                } else {
                    SpasLogger.error(SpasLogCode.SPAS0015, "StarAgent response missing content, params: "
                            + params.toString());
                    return null;
                }
            } else {
                SpasLogger.error(SpasLogCode.SPAS0016, "StarAgent request failed, code: " + res.code
                        + " content: " + res.content);
                return null;
            }
            
            // startIdx already points past this batch, so only the batch end moves forward.
            endIdx += BATCH_LIMIT;
        }
        
        return result;
        
    }
    
    /**
     * Queries one uid and reads the first element of the JSON array reply. finish maps to
     * SUCCEEDED or FAILED depending on SUCCESS, running maps to RUNNING and notfound maps to
     * NOTFOUND. Blank input, missing credentials, a signing or transport error, a non-200 status,
     * an unparsable or empty reply, or an unknown status all yield ERROR. Slot 0 of result
     * receives JOBRESULT only for finished tasks.
     */
    public static AgentTaskStatus queryExeResult(String uid, String[] result) {
        
        if ((uid == null) || (uid.trim().isEmpty())) {
            return AgentTaskStatus.ERROR;
        }
        
        if ((key == null) || (secret == null)) {
            SpasLogger.error(SpasLogCode.SPAS0013, "StarAgent missing key or secret");
            return AgentTaskStatus.ERROR;
        }
        
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        SortedParamList paramList = new SortedParamList();
        
        // The signed fields are only uid, timestamp and key; a query carries no target or exeurl.
        paramList.add(new ParamNode(RequestParam.UID.getName(), uid));
        paramList.add(new ParamNode(RequestParam.TIMESTAMP.getName(), timestamp));
        paramList.add(new ParamNode(RequestParam.KEY.getName(), key));
        
        String data = paramList.toRawString();
        
        String sign = null;
        
        try {
            sign = StarAgentUtils.sign(data, secret);
        } catch (Exception e) {
            SpasLogger.error(SpasLogCode.SPAS0024, "Failed to calculate signature for StarAgent request:" + data, e);
            return AgentTaskStatus.ERROR;
        }
        
        Map<String, String> params = new HashMap<String, String>();
        
        params.put(RequestParam.UID.getName(), uid);
        params.put(RequestParam.TIMESTAMP.getName(), timestamp);
        params.put(RequestParam.KEY.getName(), key);
        params.put(RequestParam.SIGN.getName(), sign);
        
        SpasHttpClient.HttpResult res = null;
        
        try {
            res = SpasHttpClient.httpGet(host + query, null, params, "UTF-8");
        } catch (IOException e) {
            SpasLogger.error(SpasLogCode.SPAS0025, "StarAgent request send failed, url: " + host + query + " params: "
                    + params.toString(), e);
            return AgentTaskStatus.ERROR;
        }
        
        // Unlike the task endpoint, this reply is expected to be a JSON array, and elements after
        // the first are ignored.
        if (res.code == 200) {
            JSONArray arr = null;
            try {
                arr = JSONObject.parseArray(res.content);
            } catch (Exception e) {
                // A reply that is not a JSON array is reported below as missing content.
            }
            
            if (arr != null) {
                
                // An empty array gives a null obj, which is logged as an empty response and
                // returns ERROR.
                JSONObject obj = arr.isEmpty() ? null : arr.getJSONObject(0);
                
                if (obj != null) {
                    String statusStr = obj.getString(ResponseParam.STATUS.getName());
                    // A STATUS that is absent or not one of the three known names gives null here
                    // and returns ERROR.
                    ExecStatus status = ExecStatus.getStatusByName(statusStr);
                    
                    if (status == null) {
                        SpasLogger.error(SpasLogCode.SPAS0018, "StarAgent return unknown status "
                                + ", params: " + params.toString());
                        return AgentTaskStatus.ERROR;
                    }
                    
                    switch (status) {
                    
                    case FINISH:
                        // As in executeSync, a missing SUCCESS reads as false, so a finished task
                        // without it is reported as FAILED.
                        boolean success = obj.getBooleanValue(ResponseParam.SUCCESS.getName());
                        
                        // set job result
                        if ((result != null) && (result.length > 0)) {
                            result[0] = obj.getString(ResponseParam.RESULT.getName());
                        }
                        if (success) {
                            return AgentTaskStatus.SUCCEEDED;
                        } else {
                            String message = obj.getString(ResponseParam.MESSAGE.getName());
                            SpasLogger.error(SpasLogCode.SPAS0017, "StarAgent task failed, uid: " + uid + " message: "
                                    + (message == null ? "" : message));
                            return AgentTaskStatus.FAILED;
                        }
                        
                    case RUNNING:
                        return AgentTaskStatus.RUNNING;
                        
                    case NOTFOUND:
                        return AgentTaskStatus.NOTFOUND;
                        
                    default:
                        
                        SpasLogger.error(SpasLogCode.SPAS0018, "StarAgent return unknown status "
                                + (status == null ? "" : status) + ", params: " + params.toString());
                        return AgentTaskStatus.ERROR;
                    }
                    
                } else {
                    SpasLogger.error(SpasLogCode.SPAS0019, "StarAgent response empty, params: " + params.toString());
                    return AgentTaskStatus.ERROR;
                }
                
            } else {
                SpasLogger.error(SpasLogCode.SPAS0015, "StarAgent response missing content, params: "
                        + params.toString());
                return AgentTaskStatus.ERROR;
            }
        } else {
            SpasLogger.error(SpasLogCode.SPAS0016, "StarAgent request failed, code: " + res.code
                    + " content: " + res.content);
            return AgentTaskStatus.ERROR;
        }
    }
    
    /**
     * Computes an HMAC-SHA1 of data keyed by secret and returns it as hex, so the 20-byte digest
     * becomes a 40-character string. Both strings are turned into bytes with the platform default
     * charset, and a null secret throws.
     */
    private static String sign(String data, String secret) throws Exception {
        
        String ALGORITHM = "HmacSHA1"; // HmacSHA1 hmac algorithm
        
        Mac hmac = Mac.getInstance(ALGORITHM);
        SecretKeySpec sec = new SecretKeySpec(secret.getBytes(), ALGORITHM);
        hmac.init(sec);
        byte[] digest = hmac.doFinal(data.getBytes());
        return new String(new Hex().encode(digest), "UTF-8");
    }
    
}
