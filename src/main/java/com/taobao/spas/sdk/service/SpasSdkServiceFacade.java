/*
 * Static entry point that turns loose arguments into AuthParams or SignParams objects and hands
 * them to SpasSdkServiceBase, either to the per-name instance from getInstance or to its static
 * check methods. The two init overloads validate inputs first. When all inputs are present, they
 * switch the named instance to auth-on and install a ServiceLicenceGetter. When something is
 * missing, they either throw a SpasException, if the app property spas.auth.strict is "Y", or
 * switch auth off. Encryption calls go to the static EncryptService, and property writes go to
 * SpasConfigLoader.
 */
package com.taobao.spas.sdk.service;

import com.taobao.spas.sdk.common.SpasException;
import com.taobao.spas.sdk.common.config.SpasConfigLoader;
import com.taobao.spas.sdk.common.identity.SpasCredential;
import com.taobao.spas.sdk.common.identity.SpasCredentialLoader;
import com.taobao.spas.sdk.common.key.EncryptKeyCenter;
import com.taobao.spas.sdk.common.key.EncryptService;
import com.taobao.spas.sdk.common.param.ParamNode;
import com.taobao.spas.sdk.common.service.AccountSourceEnum;
import com.taobao.spas.sdk.common.service.AccountStore;
import com.taobao.spas.sdk.common.service.AuthAccount;
import com.taobao.spas.sdk.common.service.AuthParams;
import com.taobao.spas.sdk.common.service.AuthService;
import com.taobao.spas.sdk.common.service.SignParams;
import com.taobao.spas.sdk.common.service.SpasAuthorityResult;
import com.taobao.spas.sdk.common.sign.SigningAlgorithm;
import com.taobao.spas.sdk.service.auth.ServiceLicenceGetter;
import com.taobao.spas.sdk.svcbase.SpasSdkServiceBase;

import java.util.List;
import java.util.Map;

public class SpasSdkServiceFacade {
	
/*************************************************************
 *                  Facade of Account Auth
 *************************************************************/
	
	public static void init(String name, String accesskey, String secretkey) throws Exception {
		// The instance is fetched before any validation, so both the enable branch and the
		// switch-off branch act on the same object; the name is passed to getInstance even when it
		// is null or blank.
		SpasSdkServiceBase svcbase = SpasSdkServiceBase.getInstance(name);
		// Fields are checked in a fixed order (name, then accesskey, then secretkey), and a value
		// made only of whitespace counts as missing because of trim().
		boolean isMiss = false;
		if (name == null || name.trim().isEmpty()) {
			isMiss = true;
		}
		else if (accesskey == null || accesskey.trim().isEmpty()) {
			isMiss = true;
		}
		else if (secretkey == null || secretkey.trim().isEmpty()) {
			isMiss = true;
		}
		if (!isMiss) {
			// Runs before init so the instance is set to auth-on before the licence getter is
			// installed on it.
			svcbase.resetAuthOn();
			ServiceLicenceGetter licenceGetter = new ServiceLicenceGetter(name, accesskey, secretkey);
			svcbase.init(licenceGetter);
		}
		else {
			// Only "Y" in any case makes a missing field fatal; any other value, or an absent
			// property returned as null, is lenient because equalsIgnoreCase on a literal accepts
			// null.
			String strict = SpasConfigLoader.getAppProperty(name, "spas.auth.strict");
			if ("Y".equalsIgnoreCase(strict)) {
				// Repeats the same check order as above to name the first missing field; for
				// example, name "orders", accesskey "  " and a non-blank secretkey yields "Missing
				// required parameter accessKey".
				String missingField = name == null || name.trim().isEmpty() ? "serverName"
						: accesskey == null || accesskey.trim().isEmpty() ? "accessKey" : "secretKey";
				throw new SpasException("Missing required parameter " + missingField);
			}
			else {
				// Lenient outcome: no exception, and no licence getter is installed for this name.
				svcbase.setAuthOff();
			}
		}
	}
	public static void init(String name, SpasCredentialLoader credential) throws Exception {
		SpasSdkServiceBase svcbase = SpasSdkServiceBase.getInstance(name);
		boolean isMiss = false;
		// getCredential is called once, up front, even when the name is blank; a null loader
		// leaves cred null, so the checks below cannot throw a NullPointerException.
		SpasCredential cred = credential == null ? null : credential.getCredential();
		// Missing means a blank name, a null loader, or a loader whose credential is null or has a
		// blank access key or secret key.
		if (name == null || name.trim().isEmpty()) {
			isMiss = true;
		}
		else if (credential == null) {
			isMiss = true;
		}
		else if (cred == null || cred.getAccessKey() == null || cred.getAccessKey().trim().isEmpty()
				|| cred.getSecretKey() == null || cred.getSecretKey().trim().isEmpty()) {
			isMiss = true;
		}
		if (!isMiss) {
			svcbase.resetAuthOn();
			// The loader itself, not the credential read above, is given to ServiceLicenceGetter;
			// the credential is used only to validate inputs here.
			ServiceLicenceGetter licenceGetter = new ServiceLicenceGetter(name, credential);
			svcbase.init(licenceGetter);
		}
		else {
			String strict = SpasConfigLoader.getAppProperty(name, "spas.auth.strict");
			if ("Y".equalsIgnoreCase(strict)) {
				// "credential" covers every case where the loader exists but the credential it
				// returned failed the key checks.
				String missingField = name == null || name.trim().isEmpty() ? "serverName"
						: credential == null ? "credentialLoader" : "credential";
				throw new SpasException("Missing required parameter " + missingField);
			}
			else {
				svcbase.setAuthOff();
			}
		}
	}
	/**
	 * 销毁指定SpasSdkService实例（如果有），释放相关资源
	 * @param name
	 */
	public static void free(String name) {
		SpasSdkServiceBase.freeInstance(name);
	}
	
	public static boolean checkPermission(AuthParams params) {
		return SpasSdkServiceBase.checkPermission(params);
	}
	
	public static SpasAuthorityResult checkPermissionDetail(AuthParams params) {
		return SpasSdkServiceBase.checkPermissionDetail(params);
	}
	
	public static boolean verifySignature(SignParams params) {
		// Mutates the caller's params: a null algorithm is replaced in place with HmacSHA1, and
		// that value stays on the object after the call; a null params throws a
		// NullPointerException here.
		if (params.algorithm == null) {
			params.algorithm = SigningAlgorithm.HmacSHA1;
		}
		return SpasSdkServiceBase.checkSignature(params);
	}

	/** DEPRECATED **/
	@Deprecated
	public static boolean checkAuthority(final String accesskey, final String resource, final String action, final String via, String serviceVersion) {
		// Same as the six-argument checkPermission with userLogInfo null, which in turn passes
		// userData as null.
		return checkPermission(accesskey, resource, action, via, serviceVersion, null);
	}
	@Deprecated
	public static boolean checkPermission(String accesskey, String resource, String action, String via, String serviceVersion, String userLogInfo) {
		return checkPermission(accesskey, resource, action, via, serviceVersion, userLogInfo, null);
	}
	@Deprecated
	public static boolean checkPermission(String accesskey, String resource, String action, String via, String serviceVersion, String userLogInfo, String userData) {
		// Argument mapping shared by every deprecated auth variant: via goes to restrictName,
		// serviceVersion to version, userLogInfo to logInfo and userData to extraLog. serverName
		// is left unset here, while the Multiple variants fill it from svcName.
		AuthParams params = new AuthParams();
		params.accessKey = accesskey;
		params.resource = resource;
		params.action = action;
		params.restrictName = via;
		params.version = serviceVersion;
		params.logInfo = userLogInfo;
		params.extraLog = userData;
		return checkPermission(params);
	}
	@Deprecated
	public static boolean checkPermissionMultiple(final String svcName, String accesskey, String resource, String action, String via, String serviceVersion, String userLogInfo, String userData){
		AuthParams params = new AuthParams();
		// Only difference from the non-Multiple form is this serverName assignment.
		params.serverName = svcName;
		params.accessKey = accesskey;
		params.resource = resource;
		params.action = action;
		params.restrictName = via;
		params.version = serviceVersion;
		params.logInfo = userLogInfo;
		params.extraLog = userData;
		return checkPermission(params);
	}
	
	@Deprecated
	public static SpasAuthorityResult checkAuthorityDetail(final String accesskey, final String resource, final String action, final String via, String serviceVersion) {
		// Chains through the overload below with userLogInfo and userData both null.
		return checkPermissionDetail(accesskey, resource, action, via, serviceVersion, null);
	}

	
	@Deprecated
	public static SpasAuthorityResult checkPermissionDetail(final String accesskey, final String resource, final String action, final String via, String serviceVersion, String userLogInfo){
		return checkPermissionDetail(accesskey, resource, action, via, serviceVersion, userLogInfo,null);
	}
	
	/** check authorization result and more detail info of refuse reason
	 * @param accesskey
	 * @param resource
	 * @param action
	 * @param via
	 * @param userLogInfo
	 * @param userData
	 * @return
	 */
	@Deprecated
	public static SpasAuthorityResult checkPermissionDetail(final String accesskey, final String resource, final String action, final String via, String serviceVersion, String userLogInfo, String userData){
		// Builds the same AuthParams as the boolean form but returns the full SpasAuthorityResult,
		// so the caller also gets the refuse reason.
		AuthParams params = new AuthParams();
		params.accessKey = accesskey;
		params.resource = resource;
		params.action = action;
		params.restrictName = via;
		params.version = serviceVersion;
		params.logInfo = userLogInfo;
		params.extraLog = userData;
		return checkPermissionDetail(params);
	}
	@Deprecated
	/** check authorization result and more detail info of refuse reason.<br>
	 *  Checks identity and permission for the request.
	 * @param svcName 对应服务端授权规则svcName
	 * @param accesskey
	 * @param resource 鉴权请求资源，如指定数据集etc
	 * @param action
	 * @param via
	 * @param userLogInfo
	 * @return
	 */
	public static SpasAuthorityResult checkPermissionDetailMultiple(final String svcName, final String accesskey, final String resource, final String action, final String via, String serviceVersion, String userLogInfo ,String userData){
		// Same mapping as checkPermissionMultiple, with the detailed result returned instead of a
		// boolean.
		AuthParams params = new AuthParams();
		params.serverName = svcName;
		params.accessKey = accesskey;
		params.resource = resource;
		params.action = action;
		params.restrictName = via;
		params.version = serviceVersion;
		params.logInfo = userLogInfo;
		params.extraLog = userData;
		return checkPermissionDetail(params);
	}

	
/*************************************************************
 *              Facade of Signature Verify
 *************************************************************/
	
	/** Signature Verify Facade	 
	 * @param signature 用户提交的签名
	 * @param accesskey 用户提交的accessKey
	 * @param data 参与签名的内容
	 * @param via 调用来源，用于服务端匹配授权规则，可选
	 * @param serviceVersion ，可选
	 * @param algorithm 签名算法
	 * @return true表示验证通过
	 */
	@Deprecated
	public static boolean verifySignature(String signature, String accesskey, String data, String via, String serviceVersion, SigningAlgorithm algorithm) {
		// The algorithm is copied as given; a null value is defaulted to HmacSHA1 later in
		// verifySignature(SignParams).
		SignParams params = new SignParams();
		params.signature = signature;
		params.accessKey = accesskey;
		params.data = data;
		params.restrictName = via;
		params.version = serviceVersion;
		params.algorithm = algorithm;
		return verifySignature(params);
	}
	
	/** Signature Verify Facade	 
	 * @param svcName 对应服务端授权规则svcName
	 * @param signature 用户提交的签名
	 * @param accesskey 用户提交的accessKey
	 * @param data 参与签名的内容
	 * @param via 调用来源，用于服务端匹配授权规则，可选
	 * @param serviceVersion ，可选
	 * @param algorithm 签名算法
	 * @return true表示验证通过
	 */
	@Deprecated
	public static boolean verifySignatureMultiple(final String svcName, String signature, String accesskey, String data, String via, String serviceVersion, SigningAlgorithm algorithm) {
		// Like the non-Multiple form but also sets serverName.
		SignParams params = new SignParams();
		params.serverName = svcName;
		params.signature = signature;
		params.accessKey = accesskey;
		params.data = data;
		params.restrictName = via;
		params.version = serviceVersion;
		params.algorithm = algorithm;
		return verifySignature(params);
	}
	@Deprecated
	public static boolean verifySignature(String signature, String accesskey, String data, String via, String serviceVersion) {
		// The five-argument forms pick HmacSHA1 explicitly instead of relying on the null default.
		return verifySignature(signature, accesskey, data, via, serviceVersion, SigningAlgorithm.HmacSHA1);
	}
	@Deprecated
	public static boolean verifySignatureMultiple(final String svcName, String signature, String accesskey, String data, String via, String serviceVersion) {
		return verifySignatureMultiple(svcName, signature, accesskey, data, via, serviceVersion, SigningAlgorithm.HmacSHA1);
	}
	
	@Deprecated
	public static boolean verifySignature(String signature, String accesskey, byte[] data, String via, String serviceVersion, SigningAlgorithm algorithm) {
		// The byte[] variants fill params.bytes instead of params.data; each deprecated variant
		// sets exactly one of data, bytes and list.
		SignParams params = new SignParams();
		params.signature = signature;
		params.accessKey = accesskey;
		params.bytes = data;
		params.restrictName = via;
		params.version = serviceVersion;
		params.algorithm = algorithm;
		return verifySignature(params);
	}
	@Deprecated
	public static boolean verifySignatureMultiple(final String svcName, String signature, String accesskey, byte[] data, String via, String serviceVersion, SigningAlgorithm algorithm) {
		SignParams params = new SignParams();
		params.serverName = svcName;
		params.signature = signature;
		params.accessKey = accesskey;
		params.bytes = data;
		params.restrictName = via;
		params.version = serviceVersion;
		params.algorithm = algorithm;
		return verifySignature(params);
	}
	@Deprecated
	public static boolean verifySignature(String signature, String accesskey, byte[] data, String via, String serviceVersion) {
		return verifySignature(signature, accesskey, data, via, serviceVersion, SigningAlgorithm.HmacSHA1);
	}
	@Deprecated
	public static boolean verifySignatureMultiple(final String svcName, String signature, String accesskey, byte[] data, String via, String serviceVersion) {
		return verifySignatureMultiple(svcName, signature, accesskey, data, via, serviceVersion, SigningAlgorithm.HmacSHA1);
	}
	
	@Deprecated
	public static boolean verifySignature(String signature, String accesskey, List<ParamNode> list, String via, String serviceVersion, SigningAlgorithm algorithm) {
		// The list variants pass the ParamNode list itself, not a copy, in params.list.
		SignParams params = new SignParams();
		params.signature = signature;
		params.accessKey = accesskey;
		params.list = list;
		params.restrictName = via;
		params.version = serviceVersion;
		params.algorithm = algorithm;
		return verifySignature(params);
	}
	@Deprecated
	public static boolean verifySignatureMultiple(final String svcName, String signature, String accesskey, List<ParamNode> list, String via, String serviceVersion, SigningAlgorithm algorithm) {
		SignParams params = new SignParams();
		params.serverName = svcName;
		params.signature = signature;
		params.accessKey = accesskey;
		params.list = list;
		params.restrictName = via;
		params.version = serviceVersion;
		params.algorithm = algorithm;
		return verifySignature(params);
	}
	@Deprecated
	public static boolean verifySignature(String signature, String accesskey, List<ParamNode> list, String via, String serviceVersion) {
		return verifySignature(signature, accesskey, list, via, serviceVersion, SigningAlgorithm.HmacSHA1);
	}
	@Deprecated
	public static boolean verifySignatureMultiple(final String svcName, String signature, String accesskey, List<ParamNode> list, String via, String serviceVersion) {
		return verifySignatureMultiple(svcName, signature, accesskey, list, via, serviceVersion, SigningAlgorithm.HmacSHA1);
	}
	
	

/*************************************************************
 *               AuthService & AccountStore
 *************************************************************/

	public static boolean isAuthOn(String svcName) {
		// Reads the flag set by init: resetAuthOn when inputs were complete, setAuthOff in lenient
		// mode.
		return SpasSdkServiceBase.getInstance(svcName).isAuthOn();
	}
	public static String getVersion() {
		return SpasSdkServiceBase.getVersion();
	}
	
	/** 返回AuthAccount对象
	 * @param accesskey
	 * @return AuthAccount
	 */
	public static AuthAccount getAccount(String name, String accesskey) {
		// A null source is passed, so the lookup is not limited to one AccountSourceEnum.
		return getAccount(null, name, accesskey);
	}
	/** 返回AuthAccount对象
	 * @param source 账户所属来源
	 * @param accesskey
	 * @return AuthAccount
	 */
	public static AuthAccount getAccount(AccountSourceEnum source, String name, String accesskey) {
		// The name selects the SpasSdkServiceBase instance; source and accesskey are passed to
		// that instance's getAccount.
		return SpasSdkServiceBase.getInstance(name).getAccount(source, accesskey);
	}
	
	/**
	 * @param source 账户所属来源
	 * @param store 接口扩展实现类，获得账户信息
	 */
	public static void registerAccountStore(AccountSourceEnum source, String name, AccountStore store){
		 // The store is registered on the named instance only, keyed by source, so other service
		 // names do not see it.
		 SpasSdkServiceBase.getInstance(name).registerAccountStore(source, store);
	}
	
	/** 注册自定义授权类检查类
	 * @param authService
	 */
	public static void registerAuthService(String name, AuthService authService){
		// Registered per service name, on the same instance that init configures.
		SpasSdkServiceBase.getInstance(name).registerAuthService(authService);
	}


/** Key Center Callback */
	/** AppName级别注册自定义获取AppKey方法实现类
	 * @param appName 参与加解密app名称
	 * @param keyCenter 接口扩展实现类
	 */
	public static void registerKeyCenter(String appName, EncryptKeyCenter keyCenter){
		// Registration goes to the static EncryptService, keyed by appName, and is not tied to any
		// SpasSdkServiceBase instance.
		EncryptService.registerKeyCenter(appName, keyCenter);
	}
	

	/** AppName to AppName 方式加密数据
	 * @param appName 参与加解密app名称
	 * @param peerAppName 参与加解密app名称
	 * @param src 未加密数据
	 * @param keygetterParams keygetter入参，可选
	 * @return 加密数据
	 */
	public static String encryptData(final String appName, final String peerAppName, String src, final Map<String, String> keygetterParams) {
		// appName is the local side and peerAppName the other side; keygetterParams is optional
		// and passed through unchanged.
		return EncryptService.encryptData(appName, peerAppName, src, keygetterParams);
	}
	/** AppName to AppName 方式解密数据
	 * @param appName 参与加解密app名称
	 * @param peerAppName 参与加解密app名称
	 * @param encrypted 加密数据
	 * @param keygetterParams keygetter入参，可选
	 * @return 未加密数据
	 */
	public static String decryptData(final String appName, final String peerAppName, String encrypted, final Map<String, String> keygetterParams) {
		return EncryptService.decryptData(appName, peerAppName, encrypted, keygetterParams);
	}

	/** AuthSvc to Client 方式加密数据
	 * @param serverName 参与加解密app名称
	 * @param accessKey 客户端accesskey，用于查找加密用的appName
	 * @param src 未加密数据
	 * @param keygetterParams keygetter入参，可选
	 * @return 加密数据
	 */
	public static String encryptDataByAccessKey(final String serverName, final String accessKey, String src, final Map<String, String> keygetterParams) {
		// The peer app name is resolved from the client's account, looked up with a null source on
		// the serverName instance; if getAccount returns null, the next line throws a
		// NullPointerException.
		AuthAccount account = SpasSdkServiceBase.getInstance(serverName).getAccount(null, accessKey);
		String clientName = account.getAppName();
		// serverName becomes the local appName and the client's app name becomes the peer, so this
		// matches encryptData(serverName, clientAppName, ...).
		return encryptData(serverName, clientName, src, keygetterParams);
	}
	/** AuthSvc to Client 方式解密数据
	 * @param serverName 参与加解密app名称
	 * @param accessKey 客户端accesskey，用于查找加密用的appName
	 * @param encrypted 加密数据
	 * @param keygetterParams keygetter入参，可选
	 * @return 未加密数据
	 */
	public static String decryptDataByAccessKey(final String serverName, final String accessKey, String encrypted, final Map<String, String> keygetterParams) {
		// Same lookup as encryptDataByAccessKey, so data encrypted there for an accessKey is
		// decrypted here with the same pair of app names.
		AuthAccount account = SpasSdkServiceBase.getInstance(serverName).getAccount(null, accessKey);
		String clientName = account.getAppName();
		// Argument order mirrors encryptDataByAccessKey: serverName first, the client's app name
		// second.
		return decryptData(serverName, clientName, encrypted, keygetterParams);
	}
	
	
/*************************************************************
 *              Spas Sdk related properties
 *************************************************************/
	/** 存入spas sdk配置
	 */
	public static void setProperty(final String key, final String value){
		// Writes an SDK-wide property, not tied to any app name.
		SpasConfigLoader.setProperty(key, value);
	}
	/** 存入appName相关spas sdk配置
	 */
	public static void setAppProperty(final String appName, final String key, final String value){
		// Per-app property; init reads spas.auth.strict through getAppProperty with the service
		// name, so a value written here under that key and name decides whether missing init
		// inputs throw.
		SpasConfigLoader.setAppProperty(appName, key, value);
	}
	
}
