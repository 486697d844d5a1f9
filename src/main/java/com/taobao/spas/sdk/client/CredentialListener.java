package com.taobao.spas.sdk.client;

/**
 * Called by CredentialService after a reload changed the credential.
 */
public interface CredentialListener {

    /**
     * Runs on the thread that called setCredential, which for reloads is the watcher's daemon
     * timer thread.
     */
    void onUpdateCredential();
}
