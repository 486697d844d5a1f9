/*
 * Lists the HMAC signing algorithms; the constant names match the standard Java Mac algorithm
 * names.
 */
package com.taobao.spas.sdk.common.sign;

public enum SigningAlgorithm {
	HmacSHA1, HmacSHA256, HmacMD5
}
