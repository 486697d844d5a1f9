/*
 * Stand-in for the config client's ConfigInfoEx, written for the SPAS SDK build: one config of a
 * batch read.
 */
package com.taobao.dauth.domain;

public class ConfigInfoEx {

    private final String dataId;

    private final String content;

    public ConfigInfoEx(String dataId, String content) {
        this.dataId = dataId;
        this.content = content;
    }

    public String getDataId() {
        return dataId;
    }

    public String getContent() {
        return content;
    }
}
