/*
 * Obtains a service licence from a remote authentication endpoint. getLicence looks up the
 * endpoint URL in Diamond config the first time it is needed and keeps it in authUrl. It then
 * builds a JSON request, signs it with the caller's secret key and POSTs it. The access key and
 * signature travel as headers. A successful reply carries an app-info code and an encrypted key.
 * The key is decrypted with DESede under the same secret key and returned with the code as a
 * SpasLicence.
 */
package com.taobao.spas.sdk.service.auth;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.dauth.client.impl.DiamondEnv;
import com.taobao.spas.sdk.common.SpasException;
import com.taobao.spas.sdk.common.config.SpasConfigLoader;
import com.taobao.spas.sdk.common.identity.SpasCredential;
import com.taobao.spas.sdk.common.identity.SpasCredentialLoader;
import com.taobao.spas.sdk.common.log.SpasLogCode;
import com.taobao.spas.sdk.common.log.SpasLogger;
import com.taobao.spas.sdk.common.sec.DESedeUtils;
import com.taobao.spas.sdk.common.sign.SpasSigner;
import com.taobao.spas.sdk.common.utils.SpasHttpClient;
import com.taobao.spas.sdk.common.utils.SpasHttpUtils;
import com.taobao.spas.sdk.svcbase.SpasSdkServiceBase;
import com.taobao.spas.sdk.svcbase.conf.DiamondFactory;
import com.taobao.spas.sdk.svcbase.sec.SpasLicence;
import com.taobao.spas.sdk.svcbase.sec.SpasLicenceGetter;

import javax.crypto.Cipher;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ServiceLicenceGetter implements SpasLicenceGetter {
	private static final String ENCODING = "UTF-8";

	private static final String API_VERSION_1_0 = "1.0";

	private static final String HD_ACCESSKEY = "X-Spas-Access-Key";
	private static final String HD_SIGNATURE = "X-Spas-Sign";

	private static final String RQ_VERSION = "spasVersion";
	private static final String RQ_TIMESTAMP = "spasTimestamp";
	private static final String RQ_SDKVERSION = "sdkVersion";
	private static final String RQ_ACCESSKEY = "accessKey";
	private static final String RQ_GROUPNAME = "groupName";

	private static final String RS_STATUS = "status";
	private static final String RS_CODE = "code";
	private static final String RS_MESSAGE = "message";
	private static final String RS_CONTENT = "content";
	private static final String RS_SECKEY = "secKey";
	private static final String RS_APPINFO = "appInfo";

	/**
	 * serverName is the Diamond server key, the log tag, the groupName sent in the request and the
	 * scope for the spas.auth.strict property.
	 */
	private String serverName;
	private SpasCredentialLoader credentialLoader;

	/**
	 * authUrl starts null and is filled lazily by getLicence, then reused for every later call on
	 * this instance.
	 */
	private String authUrl;

	/**
	 * Wraps the fixed key pair in a loader that builds a new credential object on each call,
	 * always returning the captured values.
	 */
	public ServiceLicenceGetter(String serverName, final String accessKey, final String secretKey) {
		this.serverName = serverName;

		this.credentialLoader = new SpasCredentialLoader(){
			@Override
			public SpasCredential getCredential() {
				return new SpasCredential(){
					@Override
					public String getAccessKey() {
						return accessKey;
					}

					@Override
					public String getSecretKey() {
						return secretKey;
					}
				};
			}
		};
	}

	/**
	 * A null credentialLoader is accepted here; getLicence then throws, and getCredential returns
	 * null.
	 */
	public ServiceLicenceGetter(String serverName, SpasCredentialLoader credentialLoader) {
		this.serverName = serverName;
		this.credentialLoader = credentialLoader;
	}

	@Override
	public SpasLicence getLicence() throws SpasException {
		if (serverName == null || serverName.trim().isEmpty()
				|| credentialLoader == null) {
			SpasLogger.error(SpasLogCode.SPAS0086, serverName, "Get licence missing required parameter");
			throw new SpasException("Get licence missing required parameter");
		}

		// The lookup runs only while authUrl is empty, so a later change to the config entry is
		// not picked up by this instance.
		if (authUrl == null || authUrl.trim().isEmpty()) {
			try {
				DiamondEnv diamond = DiamondFactory.getDiamond(serverName);
				authUrl = diamond.getConfig("spas_authentication_url", "spas_info", 3000L);
			} catch (IOException e) {
				SpasLogger.error(SpasLogCode.SPAS0087, serverName, "Failed to get authentication url", e);
				throw new SpasException("Failed to get authentication url", e);
			}
			if (authUrl== null || authUrl.trim().isEmpty()) {
				SpasLogger.error(SpasLogCode.SPAS0087, serverName, "Failed to get authentication url");
				throw new SpasException("Failed to get authentication url");
			}

			boolean https = SpasHttpUtils.isHttpsEnabled();
			if (https && authUrl.startsWith("http://")) {
				authUrl = "https://" + authUrl.substring("http://".length());
			}
		}

		// Strict mode is read on every call and is on only for "Y" or "y". It changes only how a
		// failed send is handled.
		boolean strict = "Y".equalsIgnoreCase(
			SpasConfigLoader.getAppProperty(serverName, "spas.auth.strict"));

		// The credential is fetched once, so the body, headers, signature and later decryption all
		// use the same key pair.
		final SpasCredential credential = credentialLoader.getCredential();

		JSONObject body = new JSONObject();
		body.put(RQ_VERSION, API_VERSION_1_0);
		// The millisecond timestamp is part of the signed content, so each request carries a
		// different signature.
		body.put(RQ_TIMESTAMP, System.currentTimeMillis());
		body.put(RQ_SDKVERSION, SpasSdkServiceBase.getVersion());
		body.put(RQ_ACCESSKEY, credential.getAccessKey());
		body.put(RQ_GROUPNAME, serverName);
		// The signature covers this exact serialized string, which is sent unchanged; serializing
		// the body again could produce different text and break the signature.
		String content = body.toJSONString();
		String signature = SpasSigner.sign(content, credential.getSecretKey());

		Map<String, String> properties = new HashMap<String, String>();
		properties.put(HD_ACCESSKEY, credential.getAccessKey());
		properties.put(HD_SIGNATURE, signature);

		SpasHttpClient.HttpResult res;
		try {
			res = SpasHttpClient.httpPostJson(authUrl, properties, content, ENCODING);
		} catch (Exception e) {
			// In non-strict mode a transport failure yields a null licence instead of an
			// exception, so callers must handle null.
			SpasLogger.error(SpasLogCode.SPAS0035, serverName, "Failed to send authentication request", e);

			if (strict) {
				throw new SpasException("Failed to send authentication request", e);
			}
			return null;
		}

		// Any HTTP status other than 200 throws, whatever the strict setting.
		if (res.code == 200) {
			JSONObject obj = JSON.parseObject(res.content);
			String status = obj.getString(RS_STATUS);
			String code = obj.getString(RS_CODE);
			String message = obj.getString(RS_MESSAGE);
			// Both status and code must be the string "0". Any other value, including a missing
			// field (null), is reported as a failed authentication along with the server's
			// message.
			if ("0".equals(status) && "0".equals(code)) {
				JSONObject cont = obj.getJSONObject(RS_CONTENT);
				if (cont != null) {
					String licenceCode = cont.getString(RS_APPINFO);
					if (licenceCode != null && !licenceCode.isEmpty()) {
						String secKey = cont.getString(RS_SECKEY);
						if (secKey != null && !secKey.isEmpty()) {
							DESedeUtils keyDecoder = new DESedeUtils();
							// The secret key serves twice: it signs the request and it is the
							// DESede key that decrypts secKey.
							if (!keyDecoder.init(Cipher.DECRYPT_MODE, credential.getSecretKey())) {
								SpasLogger.error(SpasLogCode.SPAS0090, serverName, "Failed to initialize key decoder");
								throw new SpasException("Failed to initialize key decoder");
							}

							String decryptKey = keyDecoder.decrypt(secKey);
							// A null result from decrypt is the only failure signal checked here,
							// and it throws.
							if (decryptKey != null) {
								return new SpasLicence(licenceCode, decryptKey);
							} else {
								SpasLogger.error(SpasLogCode.SPAS0091, serverName, "Failed to decrypt decrypt key");
								throw new SpasException("Failed to decrypt decrypt key");
							}
						} else {
							SpasLogger.error(SpasLogCode.SPAS0089, serverName, "Missing decrypt key in authentication response");
							throw new SpasException("Missing decrypt key in authentication response");
						}
					} else {
						SpasLogger.error(SpasLogCode.SPAS0088, serverName, "Missing license code in authentication response");
						throw new SpasException("Missing license code in authentication response");
					}
				} else {
					SpasLogger.error(SpasLogCode.SPAS0092, serverName, "Authentication response content is null");
					throw new SpasException("Authentication response content is null");
				}
			} else {
				SpasLogger.error(SpasLogCode.SPAS0093, serverName, "Authentication failed with status:" + status + " code:" + code + " message:" + message);
				throw new SpasException("Authentication failed with status:" + status + " code:" + code + " message:" + message);
			}
		} else {
			SpasLogger.error(SpasLogCode.SPAS0094, serverName, "Authentication request return " + res.code);
			throw new SpasException("Authentication request return " + res.code);
		}
	}

	@Override
	public SpasCredential getCredential() {
		// Each call asks the loader again, so a custom loader may return different credentials
		// over time.
		return credentialLoader != null ? credentialLoader.getCredential() : null;
	}
}
