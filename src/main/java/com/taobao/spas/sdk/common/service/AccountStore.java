/*
 * Contract for a store that looks up accounts by access key and checks a signature over raw bytes
 * with a given algorithm.
 */
package com.taobao.spas.sdk.common.service;

import com.taobao.spas.sdk.common.sign.SigningAlgorithm;

public interface AccountStore {
    void init() throws Exception;

    void free();

    AuthAccount getAccount(String accessKey);

    boolean verifySignature(String signature, String accessKey, byte[] data, SigningAlgorithm algorithm);
}
