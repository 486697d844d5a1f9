package com.taobao.spas.sdk.common;

/**
 * Has no constants, so values() is empty and valueOf always throws IllegalArgumentException.
 */
public enum SpasSdkVersion {
    ;
}
