package com.taobao.spas.sdk.common.key;

import java.util.Map;

/**
 * Key center registered for an application: gives the key it shares with a peer application.
 */
public interface EncryptKeyCenter {

    /**
     * A null key makes EncryptService return null instead of encrypting or decrypting.
     */
    String getKey(String appName, String peerAppName, Map<String, String> params);
}
