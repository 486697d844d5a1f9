/*
 * Declares an authorization-result enum with no constants or members.
 */
package com.taobao.spas.sdk.common.service;

/**
 * 授权检查结果
 */
public enum AuthResult {
    ;
}
