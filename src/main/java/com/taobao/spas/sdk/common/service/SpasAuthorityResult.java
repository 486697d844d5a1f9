/*
 * Value holder for a check's outcome, code and message. The fields are private with getters only,
 * so they keep the values given at construction.
 */
package com.taobao.spas.sdk.common.service;

/**
 * Result of a permission check: whether it passed, with its code and message.
 */
public class SpasAuthorityResult {

    private boolean result;

    private int code;

    private String message;

    public SpasAuthorityResult(boolean result, int code, String message) {
        this.result = result;
        this.code = code;
        this.message = message;
    }

    public SpasAuthorityResult(boolean result, SpasAuthorityCode spasAuthorityCode) {
        // Copies code and message out of the enum rather than keeping a reference to it; a null
        // argument throws NullPointerException on getCode.
        this(result, spasAuthorityCode.getCode(), spasAuthorityCode.getMessage());
    }

    public boolean getResult() {
        return result;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "SpasAuthorityResult[result=" + result + ", code=" + code + ", message=" + message + "]";
    }
}
