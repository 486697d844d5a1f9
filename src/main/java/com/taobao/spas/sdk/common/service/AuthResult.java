/*
 * The three outcomes a permission check can give: allow, deny or pending.
 */
package com.taobao.spas.sdk.common.service;

public enum AuthResult {
	ALLOW, DENY, PENDING
}
