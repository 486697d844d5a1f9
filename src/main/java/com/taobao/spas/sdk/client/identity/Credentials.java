package com.taobao.spas.sdk.client.identity;

import com.taobao.spas.sdk.common.identity.SpasCredential;

/**
 * An application's accessKey and secretKey.
 */
public class Credentials implements SpasCredential {

    private volatile String accessKey;

    private volatile String secretKey;

    public Credentials(String accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    public Credentials() {
        this(null, null);
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * @return true when both keys are non-empty
     */
    @Override
    public boolean valid() {
        return accessKey != null && !accessKey.isEmpty() && secretKey != null && !secretKey.isEmpty();
    }

    /**
     * @return true when the other credential holds the same two keys; false for null
     */
    public boolean identical(Credentials credential) {
        return credential != null && equal(accessKey, credential.accessKey) && equal(secretKey, credential.secretKey);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
