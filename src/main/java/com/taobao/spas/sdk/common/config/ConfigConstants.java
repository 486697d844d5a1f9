/*
 * Key names of SPAS client settings; CredentialWatcher looks up ENV_KEY_FILE through
 * SpasConfigLoader to find the credential file.
 */
package com.taobao.spas.sdk.common.config;

public class ConfigConstants {

	// 是否禁用
	public static final String ENV_CONFIG_DISABLE = "spas.config.disable";

	// 是否启用自动获取密钥
	public static final String ENV_AUTOKEY_ENABLE = "spas.autokey.enable";

	// Diamond
	public static final String ENV_DIAMOND_HOST = "spas.diamond.host";
	public static final String ENV_DIAMOND_UNIT = "spas.diamond.unit";
	public static final String ENV_DIAMOND_MULTI = "spas.diamond.multi";

	// 密钥文件地址
	public static final String ENV_KEY_FILE = "spas.identity";
	/**
	 * Only named in CredentialWatcher's warning text; the app name itself reaches the watcher
	 * through its constructor.
	 */
	public static final String ENV_APP_NAME = "project.name";

	// HTTP连接超时时间
	public static final String ENV_HTTP_CONN_TIMEOUT = "spas.http.conn.timeout";

	// HTTP读超时时间
	public static final String ENV_HTTP_READ_TIMEOUT = "spas.http.read.timeout";
}
