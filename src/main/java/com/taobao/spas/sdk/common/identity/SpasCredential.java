package com.taobao.spas.sdk.common.identity;

/**
 * An accessKey/secretKey pair.
 */
public interface SpasCredential {

    String getAccessKey();

    String getSecretKey();

    /**
     * @return true when both keys are set
     */
    default boolean valid() {
        // A null key and an empty key both count as unset.
        return getAccessKey() != null && !getAccessKey().isEmpty() && getSecretKey() != null
                && !getSecretKey().isEmpty();
    }
}
