/*
 * Enum that pairs a numeric code with a message. SpasAuthorityResult reads both through these
 * getters, and each getter here throws a RuntimeException that names this class's loader.
 */
package com.taobao.spas.sdk.common.service;

public enum SpasAuthorityCode {
    /**
     * No constants are declared, so null is the only value of this type.
     */
    ;

    public int getCode() {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.service.SpasAuthorityCode was loaded by ").append(SpasAuthorityCode.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }

    public String getMessage() {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.service.SpasAuthorityCode was loaded by ").append(SpasAuthorityCode.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }

}
