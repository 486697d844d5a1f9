/*
 * Lists the three kinds of node an agent can be identified by.
 */
package com.taobao.spas.sdk.common.autokey;

/**
 * Agent 节点类型
 */
public enum AgentNodeType {
    SERVICETAG,
    HOSTNAME,
    IP
    ;
}
