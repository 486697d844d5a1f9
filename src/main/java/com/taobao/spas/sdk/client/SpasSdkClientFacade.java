package com.taobao.spas.sdk.client;

import com.taobao.spas.sdk.client.identity.CredentialService;
import com.taobao.spas.sdk.client.identity.Credentials;
import com.taobao.spas.sdk.common.config.SpasConfigLoader;
import com.taobao.spas.sdk.common.identity.SpasCredentialLoader;

/**
 * Static entry points that delegate to CredentialService; overloads without appName use the
 * default instance, the others use the instance for that appName.
 */
public class SpasSdkClientFacade {

	/**
	 * Kept for older callers; returns only the access key of the current default credential, so a
	 * caller holding both keys may pair values from different reloads.
	 */
	@Deprecated
	public static String getAccessKey() {
		return CredentialService.getInstance().getAccessKey();
	}

	@Deprecated
	public static String getSecretKey() {
		return CredentialService.getInstance().getSecretKey();
	}

	/**
	 * @return 应用 Credentials
	 */
	public static Credentials getCredential() {
		// Returns whatever the default instance currently holds, which a background reload may
		// replace between calls.
		return CredentialService.getInstance().getCredential();
	}

	/**
	 * @return 应用 Credentials 加载器
	 */
	public static SpasCredentialLoader getCredentialLoader() {
		return CredentialService.getInstance();
	}

	/**
	 * 获取指定应用或共享资源的密钥
	 * 
	 * @param appName
	 *            Spas项目名
	 * @return 密钥
	 */
	public static Credentials getCredential(String appName) {
		// Same as getCredential() but scoped to the named project's own CredentialService
		// instance.
		return CredentialService.getInstance(appName).getCredential();
	}

	/**
	 * 获取指定应用或共享资源的密钥加载器
	 * 
	 * @param appName
	 *            Spas项目名
	 * @return 密钥加载器
	 */
	public static SpasCredentialLoader getCredentialLoader(String appName) {
		return CredentialService.getInstance(appName);
	}

	/**
	 * 注册 Credentials 更新后的回调方法
	 * 
	 * @param credentialListener
	 *            Credentials 更新监听器
	 */
	public static void registerCredentialListener(CredentialListener credentialListener) {
		// Listeners registered here attach only to the default instance, not to ones obtained by
		// appName.
		CredentialService.getInstance().registerCredentialListener(credentialListener);
	}

	/**
	 * 注册 Credentials 更新后的回调方法
	 * 
	 * @param appName
	 *            Spas项目名
	 * @param credentialListener
	 *            Credentials 更新监听器
	 */
	public static void registerCredentialListener(String appName, CredentialListener credentialListener) {
		CredentialService.getInstance(appName).registerCredentialListener(credentialListener);
	}

	/**
	 * @return 版本号
	 */
	public static String getVersion() {
		return Constants.VERSION.toString();
	}

	/**
	 * 配置SPAS客户端
	 * 
	 * @param key
	 *            属性key
	 * @param value
	 *            属性值
	 */
	public static void setProperty(String key, String value) {
		// Global setting; per-project values go through setAppProperty.
		SpasConfigLoader.setProperty(key, value);
	}

	/**
	 * 配置SPAS客户端
	 * 
	 * @param appName
	 *            Spas项目名
	 * @param key
	 *            属性key
	 * @param value
	 *            属性值
	 */
	public static void setAppProperty(String appName, String key, String value) {
		SpasConfigLoader.setAppProperty(appName, key, value);
	}

}
