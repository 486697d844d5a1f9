package com.taobao.spas.sdk.common;

/**
 * Unchecked exception of the SPAS SDK; the message and the cause are kept.
 */
public class SpasException extends RuntimeException {

    public SpasException(String message, Throwable cause) {
        super(message, cause);
    }

    public SpasException(String message) {
        super(message);
    }
}
