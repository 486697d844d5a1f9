/*
 * Builds the local credential-port URL that the task agent runs on a node, and turns the agent's
 * answer into an AgentTaskStatus. initAgent must be called first: it stores the agent host, key
 * and secret in StarAgentUtils, and every later call uses them. Sync calls validate their
 * arguments, build the URL, run it through executeSync and parse the job result in readResult.
 * Async calls hand the same URL to executeAsync and return its node-to-uid map, which queryStatus
 * resolves later. Bad arguments are logged and return ERROR, or null for the async forms, without
 * any call to the agent.
 */
package com.taobao.spas.sdk.autokey.deliver;

import com.alibaba.fastjson.JSONObject;
import com.taobao.spas.sdk.autokey.agent.StarAgentUtils;
import com.taobao.spas.sdk.common.autokey.AgentNodeType;
import com.taobao.spas.sdk.common.autokey.AgentTaskStatus;
import com.taobao.spas.sdk.common.autokey.AutoKeyConfig;
import com.taobao.spas.sdk.common.autokey.CredentialCommand;
import com.taobao.spas.sdk.common.autokey.CredentialPackage;
import com.taobao.spas.sdk.common.log.SpasLogCode;
import com.taobao.spas.sdk.common.log.SpasLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Delivers credentials to nodes, and asks nodes to request theirs, through the task agent.
 * <p>
 * The agent runs on the node an exeurl that reaches the node's credential port:
 * <ul>
 * <li>deliver: {@code http://127.0.0.1:<port>/credential?version=<version>&package=<package>}, the
 * package being the JSON object {"appName","accessKey","secretKey"}, URL-encoded;</li>
 * <li>trigger: {@code http://127.0.0.1:<port>/credential?command=<CredentialCommand text>}.</li>
 * </ul>
 * The job result is the JSON object {"code": n, "message": text}: code 0 is success, any other
 * code an error reported by the node.
 */
public class CredentialDeliverer {

    /** Version of the delivery protocol above. */
    private static final int VERSION = 1;

    /**
     * The settings are static and shared, so the last initAgent call applies to every later
     * delivery or trigger.
     */
    public static void initAgent(String host, String key, String secret) {
        StarAgentUtils.setHost(host);
        StarAgentUtils.setKey(key);
        StarAgentUtils.setSecret(secret);
    }

    public static int getVersion() {
        return VERSION;
    }

    /**
     * A blank node, a null type or a package with any blank field returns ERROR. The version is
     * passed on without being checked.
     */
    public static AgentTaskStatus deliver(String node, AgentNodeType type, Integer port, CredentialPackage credential, int version) {
        if (isBlank(node) || type == null || !valid(credential)) {
            SpasLogger.error(SpasLogCode.SPAS0020, node, "Credential deliver illegal parameter");
            return AgentTaskStatus.ERROR;
        }
        // SPAS0021 is the code logged if the node answers with a non-zero code.
        return execute(node, type, deliverUrl(port, credential, version), SpasLogCode.SPAS0021);
    }

    /**
     * The nodes are rejected as a whole if the list is empty or any entry is blank.
     */
    public static Map<String, String> deliverAsync(List<String> nodes, AgentNodeType type, Integer port, CredentialPackage credential, int version) {
        if (!valid(nodes) || type == null || !valid(credential)) {
            SpasLogger.error(SpasLogCode.SPAS0020, String.valueOf(nodes), "Credential deliver illegal parameter");
            return null;
        }
        return StarAgentUtils.executeAsync(nodes, type, deliverUrl(port, credential, version));
    }

    /**
     * A trigger carries no package, so only the node and type are checked.
     */
    public static AgentTaskStatus triggerRequest(String node, AgentNodeType type, Integer port) {
        if (isBlank(node) || type == null) {
            SpasLogger.error(SpasLogCode.SPAS0022, node, "Trigger credential request illegal parameter");
            return AgentTaskStatus.ERROR;
        }
        return execute(node, type, triggerUrl(port), SpasLogCode.SPAS0023);
    }

    public static Map<String, String> triggerRequestAsync(List<String> nodes, AgentNodeType type, Integer port) {
        if (!valid(nodes) || type == null) {
            SpasLogger.error(SpasLogCode.SPAS0022, String.valueOf(nodes), "Trigger credential request illegal parameter");
            return null;
        }
        return StarAgentUtils.executeAsync(nodes, type, triggerUrl(port));
    }

    /**
     * RUNNING, NOTFOUND and ERROR pass through; a finished job's result is read as deliver reads it.
     */
    public static AgentTaskStatus queryStatus(String uid) {
        // The one-element array is the out parameter through which StarAgentUtils hands back the
        // job's result text.
        String[] result = new String[1];
        AgentTaskStatus status = StarAgentUtils.queryExeResult(uid, result);
        // The uid stands in as the log subject, because no node name is known here.
        return status == AgentTaskStatus.SUCCEEDED ? readResult(uid, result[0], SpasLogCode.SPAS0021) : status;
    }

    private static AgentTaskStatus execute(String node, AgentNodeType type, String exeurl, SpasLogCode errorCode) {
        String[] result = new String[1];
        // If the agent call fails, the result is ERROR and nothing is parsed.
        if (!StarAgentUtils.executeSync(node, type, exeurl, result)) {
            return AgentTaskStatus.ERROR;
        }
        return readResult(node, result[0], errorCode);
    }

    private static AgentTaskStatus readResult(String node, String jobResult, SpasLogCode errorCode) {
        JSONObject obj;
        try {
            // Text that is not JSON becomes null here, so it is handled by the same check as a
            // missing code.
            obj = JSONObject.parseObject(jobResult);
        } catch (Exception e) {
            obj = null;
        }
        // A result without a code is always logged as SPAS0095, whatever errorCode the caller
        // passed.
        if (obj == null || !obj.containsKey("code")) {
            SpasLogger.error(SpasLogCode.SPAS0095, node, "Credential deliver result parse error: " + jobResult);
            return AgentTaskStatus.ERROR;
        }
        // For example, {"code":3,"message":"bad"} logs "return error code 3: bad" under errorCode
        // and returns FAILED.
        if (obj.getLongValue("code") != 0) {
            SpasLogger.error(errorCode, node, "return error code " + obj.getString("code") + ": " + obj.getString("message"));
            return AgentTaskStatus.FAILED;
        }
        return AgentTaskStatus.SUCCEEDED;
    }

    private static String deliverUrl(Integer port, CredentialPackage credential, int version) {
        JSONObject pkg = new JSONObject();
        pkg.put("appName", credential.getAppName());
        pkg.put("accessKey", credential.getAccessKey());
        pkg.put("secretKey", credential.getSecretKey());
        // The JSON is URL-encoded as one query value, so characters such as '{' become %7B and '"'
        // becomes %22 and cannot split the query.
        return baseUrl(port) + "version=" + version + "&package=" + encode(pkg.toJSONString());
    }

    private static String triggerUrl(Integer port) {
        return baseUrl(port) + "command=" + encode(CredentialCommand.TRIGGER_REQUEST.getCommand());
    }

    private static String baseUrl(Integer port) {
        return "http://127.0.0.1:" + (port == null ? AutoKeyConfig.PORT_DEFAULT : port) + "/credential?";
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every JVM must support UTF-8, so this exception is wrapped instead of being
            // declared.
            throw new IllegalStateException(e);
        }
    }

    private static boolean valid(CredentialPackage credential) {
        return credential != null && !isBlank(credential.getAppName()) && !isBlank(credential.getAccessKey())
                && !isBlank(credential.getSecretKey());
    }

    private static boolean valid(List<String> nodes) {
        if (nodes == null || nodes.isEmpty()) {
            return false;
        }
        for (String node : nodes) {
            if (isBlank(node)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isBlank(String s) {
        // A string of only whitespace counts as blank.
        return s == null || s.trim().isEmpty();
    }
}
