package com.taobao.spas.sdk.client;

import com.taobao.spas.sdk.common.SpasSdkVersion;

/**
 * Constants of the client side.
 */
public class Constants {
    /**
     * The only constant of SpasSdkVersion; this client always reports it as its version.
     */
    public static final SpasSdkVersion VERSION = SpasSdkVersion.SPAS_V1_0;
}
