/*
 * Mutable holder for the inputs of one authorization check: who calls, which action on which
 * resource, the owner, transport and MFA flags, logging fields and account source.
 */
package com.taobao.spas.sdk.common.service;

import java.util.List;

public class AuthParams {
	public String accessKey;
	public String parentUid;
	public String uid;
	public String action;
	public String resource;
	public String owner;
	public boolean secureTransport;

	public String token;
	public String serverName;

	public String bucId;
	public String logInfo;
	public String extraLog;
	public String version;
	public String restrictName;
	public String ip;
	public String appName;
	public boolean mfaChecked;
	public List<String> actions;
	public AccountSourceEnum source;
}
