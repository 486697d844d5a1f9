/*
 * Signing-algorithm type; SpasSigner passes a value's toString() to Mac.getInstance.
 */
package com.taobao.spas.sdk.common.sign;

public enum SigningAlgorithm {
    ;
}
