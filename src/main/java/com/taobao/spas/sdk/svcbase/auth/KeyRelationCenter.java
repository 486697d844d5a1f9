/*
 * Routes signature checks to an AccountStore chosen by AccountSourceEnum. init verifies the
 * licence, adds a DefaultAccountStore when nothing is registered, and calls init on each store
 * then present. The public verifySignature overloads take their gates from optionCenter: signing
 * switched off, the limited auth level with an unrestricted name, or a level at or below standby
 * all pass without a check. Otherwise they time the call when statistics are on and count the
 * result. verifySignatureImplement repeats those gates, then lets levels at or below WATCH turn
 * missing input or a mismatch into a pass.
 */
package com.taobao.spas.sdk.svcbase.auth;

import com.taobao.spas.sdk.common.SpasException;
import com.taobao.spas.sdk.common.log.SpasLogCode;
import com.taobao.spas.sdk.common.log.SpasLogger;
import com.taobao.spas.sdk.common.param.ParamNode;
import com.taobao.spas.sdk.common.param.SortedParamList;
import com.taobao.spas.sdk.common.service.AccountSourceEnum;
import com.taobao.spas.sdk.common.service.AccountStore;
import com.taobao.spas.sdk.common.service.AuthAccount;
import com.taobao.spas.sdk.common.sign.SigningAlgorithm;
import com.taobao.spas.sdk.common.sign.SpasSigner;
import com.taobao.spas.sdk.svcbase.Constants;
import com.taobao.spas.sdk.svcbase.SpasSdkServiceBase;
import com.taobao.spas.sdk.svcbase.account.DefaultAccountStore;
import com.taobao.spas.sdk.svcbase.auth.entity.AuthServiceComponent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class KeyRelationCenter extends AuthServiceComponent {
	/**
	 * One store per source; a later registration for the same source replaces the earlier one.
	 */
	private Map<AccountSourceEnum, AccountStore> accountStores = new ConcurrentHashMap<AccountSourceEnum, AccountStore>();

	public KeyRelationCenter(String serverName, SpasSdkServiceBase serviceBase) {
		super(serverName, serviceBase);
	}

	/**
	 * Only stores registered before this call get their init called here; doInit is left empty
	 * because the work is done in this override.
	 */
	@Override
	public synchronized void init(String licenceCode) throws Exception {
		verifyLicence(licenceCode);

		// A DEFAULT store is added only when the map is empty, so registering a single store for
		// another source means getDefaultStore returns that one.
		if (accountStores.isEmpty()) {
			accountStores.put(AccountSourceEnum.DEFAULT, new DefaultAccountStore(serverName));
		}

		for (AccountStore store : accountStores.values()) {
			store.init();
		}
	}

	@Override
	protected void doInit() throws Exception {
	}

	@Override
	public void free() {
		super.free();
		for (AccountStore store : accountStores.values()) {
			store.free();
		}
	}

	/**
	 * A null source or null store is ignored without any error.
	 */
	public void registerStore(AccountSourceEnum source, AccountStore store) {
		if (source == null || store == null) {
			return;
		}
		accountStores.put(source, store);
	}

	/**
	 * A null source falls back to the default store, while an unregistered source is logged and
	 * raises SpasException.
	 */
	public AccountStore getStore(AccountSourceEnum source) {
		if (source == null) {
			return getDefaultStore();
		}
		AccountStore store = accountStores.get(source);
		if (store == null) {
			SpasLogger.error(SpasLogCode.SPAS0111, "No specified account store:" + source.name());
			throw new SpasException("No specified account store:" + source.name());
		}
		return store;
	}

	/**
	 * With exactly one store, that store is returned whatever its source; otherwise the DEFAULT
	 * entry is used. For example, {DEFAULT, X} gives DEFAULT, {X} gives X, and {} or {X, Y}
	 * throws.
	 */
	private AccountStore getDefaultStore() {
		AccountStore defaultStore = null;
		if (accountStores.size() == 1) {
			for (AccountStore store : accountStores.values()) {
				defaultStore = store;
				break;
			}
		} else {
			defaultStore = accountStores.get(AccountSourceEnum.DEFAULT);
		}
		if (defaultStore == null) {
			SpasLogger.error(SpasLogCode.SPAS0107, serverName, "No default account store");
			throw new SpasException("No default account store");
		} else {
			return defaultStore;
		}
	}

	/**
	 * Propagates the SpasException from getStore when no store fits.
	 */
	public AuthAccount getAccount(AccountSourceEnum source, String accessKey) {
		return getStore(source).getAccount(accessKey);
	}

	/**
	 *验证签名 source 认证源，默认DEFAULT signature 待验证签名
	 * accessKey AccessKey，用于获取SecretKey parameters 待签名参数，方法内部对参数进行排序
	 * restrictName 受限资源名，用于判断认证级别 version 版本号 algorithm 签名算法
	 */
	public boolean verifySignature(AccountSourceEnum source, String signature, String accessKey, List<ParamNode> parameters, String restrictName, String version,
			SigningAlgorithm algorithm) {
		// These gate returns happen before any timing or counting, so requests passed here are
		// left out of the statistics.
		if (!base.optionCenter.needVerifySign()) {
			return true;
		}
		if ((base.optionCenter.getAuthLevel() == Constants.AUTHLEVEL_LIMITED) && !base.restrictListCenter.isRestricted(restrictName)) {
			return true;
		}
		if (base.optionCenter.getAuthLevel() <= Constants.AUTHLEVEL_STANDBY) {
			return true;
		}
		boolean doStatistic = base.statisticCenter.isEnabled();
		long startNS = 0;
		if (doStatistic) {
			startNS = System.nanoTime();
		}
		SortedParamList paramList = new SortedParamList();
		paramList.addAll(parameters);
		// The signed data is the string form of the sorted list, encoded as UTF-8.
		byte[] data = paramList.toString().getBytes(SpasSigner.UTF8);
		boolean res = verifySignatureImplement(source, signature, accessKey, data, restrictName, version, algorithm);
		if (doStatistic) {
			long endNS = System.nanoTime();
			base.statisticCenter.countVerifySignature(endNS - startNS);
		}
		// The pass or fail count is kept even when timing is off.
		base.statisticCenter.incrementVerifySign(res);
		return res;
	}

	public boolean verifySignature(AccountSourceEnum source, String signature, String accessKey, String data, String restrictName, String version,
			SigningAlgorithm algorithm) {
		if (!base.optionCenter.needVerifySign()) {
			return true;
		}
		if ((base.optionCenter.getAuthLevel() == Constants.AUTHLEVEL_LIMITED) && !base.restrictListCenter.isRestricted(restrictName)) {
			return true;
		}
		if (base.optionCenter.getAuthLevel() <= Constants.AUTHLEVEL_STANDBY) {
			return true;
		}
		boolean doStatistic = base.statisticCenter.isEnabled();
		long startNS = 0;
		if (doStatistic) {
			startNS = System.nanoTime();
		}
		// Null data is passed on as null, so verifySignatureImplement treats it as missing input.
		boolean res = verifySignatureImplement(source, signature, accessKey, data == null ? null : data.getBytes(SpasSigner.UTF8), restrictName, version, algorithm);
		if (doStatistic) {
			long endNS = System.nanoTime();
			base.statisticCenter.countVerifySignature(endNS - startNS);
		}
		base.statisticCenter.incrementVerifySign(res);
		return res;
	}

	/**
	 *验证签名 source 认证源，默认DEFAULT signature 待验证签名
	 * accessKey AccessKey，用于获取SecretKey data 待签名数据，字节数组 restrictName 受限资源名，用于判断认证级别
	 * version 版本号 algorithm 签名算法
	 */
	public boolean verifySignature(AccountSourceEnum source, String signature, String accessKey, byte[] data, String restrictName, String version,
			SigningAlgorithm algorithm) {
		// There are no gates before the counting here, so requests passed by the gates in
		// verifySignatureImplement are still counted as successes.
		boolean doStatistic = base.statisticCenter.isEnabled();
		long startNS = 0;
		if (doStatistic) {
			startNS = System.nanoTime();
		}
		boolean res = verifySignatureImplement(source, signature, accessKey, data, restrictName, version, algorithm);
		if (doStatistic) {
			long endNS = System.nanoTime();
			base.statisticCenter.countVerifySignature(endNS - startNS);
		}
		base.statisticCenter.incrementVerifySign(res);
		return res;
	}

	private boolean verifySignatureImplement(AccountSourceEnum source, String signature, String accessKey, byte[] data, String restrictName, String version,
			SigningAlgorithm algorithm) {
		if (!base.optionCenter.needVerifySign()) {
			return true;
		}
		if ((base.optionCenter.getAuthLevel() == Constants.AUTHLEVEL_LIMITED) && !base.restrictListCenter.isRestricted(restrictName)) {
			return true;
		}
		if (base.optionCenter.getAuthLevel() <= Constants.AUTHLEVEL_STANDBY) {
			return true;
		}
		// Missing or blank input passes at levels at or below WATCH and fails above them.
		if (accessKey == null || accessKey.trim().isEmpty() || data == null || data.length == 0 || signature == null || signature.trim().isEmpty()
				|| algorithm == null) {
			if (base.optionCenter.getAuthLevel() <= Constants.AUTHLEVEL_WATCH) {
				return true;
			} else {
				return false;
			}
		}
		boolean match = getStore(source).verifySignature(signature, accessKey, data, algorithm);
		// At WATCH or below, a wrong signature still returns true.
		if (!match && base.optionCenter.getAuthLevel() <= Constants.AUTHLEVEL_WATCH) {
			match = true;
		}
		return match;
	}
}
