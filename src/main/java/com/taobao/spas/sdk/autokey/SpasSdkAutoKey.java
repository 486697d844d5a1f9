/*
 * Exposes a static entry point whose methods each forward their arguments unchanged to the
 * matching static method of CredentialDeliverer and return its result. Agent setup, credential
 * delivery, status queries and trigger requests therefore all share whatever state that class
 * keeps, and this class holds none of its own.
 */
package com.taobao.spas.sdk.autokey;

import com.taobao.spas.sdk.autokey.deliver.CredentialDeliverer;
import com.taobao.spas.sdk.common.autokey.AgentNodeType;
import com.taobao.spas.sdk.common.autokey.AgentTaskStatus;
import com.taobao.spas.sdk.common.autokey.CredentialPackage;

import java.util.List;
import java.util.Map;

public class SpasSdkAutoKey {
    
    /**
     * Passes host, key and secret straight to CredentialDeliverer.initAgent; nothing is stored or
     * checked here.
     */
    public static void init(String host, String key, String secret) {
        CredentialDeliverer.initAgent(host, key, secret);
    }
    
    public static int getVersion() {
        return CredentialDeliverer.getVersion();
    }
    
    public static AgentTaskStatus deliver(String node, AgentNodeType type, Integer port, CredentialPackage credential, int version) {
        return CredentialDeliverer.deliver(node, type, port, credential, version);
    }
    
    /**
     * The list-based forms return a map for many nodes, while the single-node forms return one
     * AgentTaskStatus.
     */
    public static Map<String, String> deliverAsync(List<String> nodes, AgentNodeType type, Integer port, CredentialPackage credential, int version) {
        return CredentialDeliverer.deliverAsync(nodes, type, port, credential, version);
    }
    
    public static AgentTaskStatus queryStatus(String uid) {
        return CredentialDeliverer.queryStatus(uid);
    }
    
    public static AgentTaskStatus triggerRequest(String node, AgentNodeType type, Integer port) {
        return CredentialDeliverer.triggerRequest(node, type, port);
    }
    
    public static Map<String, String> triggerRequestAsync(List<String> nodes, AgentNodeType type, Integer port) {
        return CredentialDeliverer.triggerRequestAsync(nodes, type, port);
    }
    
}
