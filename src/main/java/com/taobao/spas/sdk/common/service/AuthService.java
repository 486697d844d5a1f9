/*
 * Contract for deciding whether an account may perform an action on an owned resource.
 */
package com.taobao.spas.sdk.common.service;

public interface AuthService {
    void init() throws Exception;

    void free();

    AuthResult checkPermission(String action, String resource, String owner, AuthAccount authAccount);
}
