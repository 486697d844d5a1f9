/*
 * Maps each agent task status to a fixed integer code, from -1 for a request error up to 3 for an
 * unknown task ID.
 */
package com.taobao.spas.sdk.common.autokey;

/**
 *
 * Agent执行任务状态枚举
 */
public enum AgentTaskStatus {
    /**
     * 执行请求出现错误
     */
    ERROR(-1),
    /**
     * 执行成功
     */
    SUCCEEDED(0),
    /**
     * 执行失败
     */
    FAILED(1),
    /**
     * 执行中
     */
    RUNNING(2),
    /**
     * 请求执行的任务ID不存在
     */
    NOTFOUND(3);

    private int code;

    private AgentTaskStatus(int code) {
        this.code = code;
    }

    /**
     * Returns the code set in the constant's declaration; no two constants share one.
     */
    public int getCode() {
        return code;
    }
}
