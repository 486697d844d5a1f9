/*
 * Holds the option names for the autokey service's address and port, and the port used when none
 * is set.
 */
package com.taobao.spas.sdk.common.autokey;

public class AutoKeyConfig {

	/**
	 * 服务域名，通过设置spas.autokey.url指定
	 */
	public static final String OPTION_URL = "spas.autokey.url";
	/**
	 * 服务端口，通过spas.autokey.port指定
	 */
	public static final String OPTION_PORT = "spas.autokey.port";
	
	/**
	 * 默认端口，如未指定端口采用此端口
	 */
	public static final int PORT_DEFAULT = 8204;
}
