package com.taobao.spas.sdk.common;

/**
 * Versions of the SPAS SDK.
 */
public enum SpasSdkVersion {
    SPAS_V1_0;
}
