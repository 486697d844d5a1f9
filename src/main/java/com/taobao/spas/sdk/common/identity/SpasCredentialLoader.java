package com.taobao.spas.sdk.common.identity;

/**
 * Gives the current credential.
 */
public interface SpasCredentialLoader {

    /**
     * May return an invalid credential; CredentialService returns an empty one until a file is
     * read.
     */
    SpasCredential getCredential();
}
