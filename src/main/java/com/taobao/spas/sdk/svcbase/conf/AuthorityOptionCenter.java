/*
 * Holds one service's authority and log settings in an eagerly built singleton, loaded from the
 * diamond config service and kept current by push listeners. Until init runs, the static getters
 * return the field defaults. Each setting lives under a dataId of the form
 * authority_<service>_<suffix> in group spas_info. initListener reads each dataId once
 * synchronously, feeds it to the matching listener, then subscribes that listener for later
 * pushes. Listeners write volatile fields or LogFilter settings, and the getters read those fields
 * without locking, so a reader sees either the old or the new value.
 */
package com.taobao.spas.sdk.svcbase.conf;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.taobao.diamond.client.impl.DiamondEnv;
import com.taobao.diamond.manager.ManagerListener;
import com.taobao.diamond.manager.ManagerListenerAdapter;
import com.taobao.spas.sdk.common.SpasException;
import com.taobao.spas.sdk.common.log.SpasLogCode;
import com.taobao.spas.sdk.common.log.SpasLogger;
import com.taobao.spas.sdk.svcbase.Constants;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AuthorityOptionCenter {
	private static AuthorityOptionCenter instance = new AuthorityOptionCenter();

	/**
	 * Set by initInstance and dereferenced by initListener. If a later init fails to get a new
	 * env, the field keeps the env from the earlier call.
	 */
	private DiamondEnv diamond = null;

	private volatile int authLevel = Constants.AUTHLEVEL_STANDBY; // 0-off

	// service-level, 0 falls back to authLevel
	private volatile Map<String, Integer> svcAuthLevel = null;

	private volatile int limitType = Constants.LIMIT_TYPE_RESTRICT;

	private volatile int defaultPolicy = Constants.POLICY_PASS;

	// action-policy
	private volatile Map<String, Integer> actionPolicy = null;

	private volatile int verifySign = Constants.SIGN_ON; // 1-yes, otherwise no

	/**
	 * Each listener is split in two. receiveConfigInfoImplement rethrows, so a bad value read
	 * during init propagates out of init. The diamond-facing receiveConfigInfo catches it, so a
	 * bad pushed value is only logged by the inner catch.
	 */
	abstract class ManagerListenerAdapterImplement extends
			ManagerListenerAdapter {
		public abstract void receiveConfigInfoImplement(String configInfo)
				throws Exception;
	}

	/**
	 * A field is assigned only after parsing succeeds, so an unparsable push leaves the previous
	 * value in place, whereas a null or blank value resets the field to its default.
	 */
	private ManagerListenerAdapterImplement levelListener = new ManagerListenerAdapterImplement() {
		public void receiveConfigInfo(String configInfo) {
			try {
				receiveConfigInfoImplement(configInfo);
			} catch (Exception e) {

			}
		}

		public void receiveConfigInfoImplement(String configInfo)
				throws Exception {
			try {
				if (configInfo == null || configInfo.trim().length() == 0) {
					SpasLogger.warn(SpasLogCode.SPAS0068,
							"SPAS authority level is empty");
					authLevel = Constants.AUTHLEVEL_STANDBY;
					return;
				}

				// Surrounding whitespace is trimmed, so " 2 " sets level 2. "abc" throws
				// NumberFormatException, which is logged and rethrown.
				authLevel = Integer.parseInt(configInfo.trim());
				SpasLogger.info("SPAS authority level is set to " + authLevel);
			} catch (Exception e) {
				SpasLogger.error(SpasLogCode.SPAS0038,
						"SPAS authority level parse error!", e);
				throw e;
			}
		}
	};

	private ManagerListenerAdapterImplement svcLevelListener = new ManagerListenerAdapterImplement() {
		public void receiveConfigInfo(String configInfo) {
			try {
				receiveConfigInfoImplement(configInfo);
			} catch (Exception e) {

			}
		}

		public void receiveConfigInfoImplement(String configInfo)
				throws Exception {
			try {
				if (configInfo == null || configInfo.trim().length() == 0) {
					SpasLogger.warn(SpasLogCode.SPAS0069,
							"SPAS authority service level is empty");
					svcAuthLevel = null;
					return;
				}

				// The whole map is parsed into a new ConcurrentHashMap and then published by one
				// volatile write, so getAuthLevel never sees a half-filled map. For example,
				// {"svcA":1} gives resource svcA level 1.
				Map<String, Integer> newSvcAuthLevel = JSONObject.parseObject(
						configInfo,
						new TypeReference<ConcurrentHashMap<String, Integer>>() {
						}, new Feature[0]);
				svcAuthLevel = newSvcAuthLevel;
			} catch (Exception e) {
				SpasLogger.error(SpasLogCode.SPAS0039,
						"SPAS authority service level parse error!", e);
				throw e;
			}
		}
	};

	private ManagerListenerAdapterImplement limitTypeListener = new ManagerListenerAdapterImplement() {
		public void receiveConfigInfo(String configInfo) {
			try {
				receiveConfigInfoImplement(configInfo);
			} catch (Exception e) {

			}
		}

		public void receiveConfigInfoImplement(String configInfo)
				throws Exception {
			try {
				if (configInfo == null || configInfo.trim().length() == 0) {
					SpasLogger.warn(SpasLogCode.SPAS0070,
							"SPAS limit type is empty");
					limitType = Constants.LIMIT_TYPE_RESTRICT;
					return;
				}

				limitType = Integer.parseInt(configInfo.trim());
				SpasLogger.info("SPAS limit type is set to " + limitType);
			} catch (Exception e) {
				SpasLogger.error(SpasLogCode.SPAS0040,
						"SPAS limit type parse error!", e);
				throw e;
			}
		}
	};

	private ManagerListenerAdapterImplement policyListener = new ManagerListenerAdapterImplement() {
		public void receiveConfigInfo(String configInfo) {
			try {
				receiveConfigInfoImplement(configInfo);
			} catch (Exception e) {

			}
		}

		public void receiveConfigInfoImplement(String configInfo)
				throws Exception {
			try {
				if (configInfo == null || configInfo.trim().length() == 0) {
					SpasLogger.warn(SpasLogCode.SPAS0071,
							"SPAS authority default policy is empty");
					defaultPolicy = Constants.POLICY_PASS;
					return;
				}

				// This value applies to every action that has no entry in actionPolicy.
				defaultPolicy = Integer.parseInt(configInfo.trim());
				SpasLogger.info("SPAS authority default policy is set to "
						+ defaultPolicy);
			} catch (Exception e) {
				SpasLogger.error(SpasLogCode.SPAS0041,
						"SPAS authority default policy parse error!", e);
				throw e;
			}
		}
	};

	private ManagerListenerAdapterImplement actionPolicyListener = new ManagerListenerAdapterImplement() {
		public void receiveConfigInfo(String configInfo) {
			try {
				receiveConfigInfoImplement(configInfo);
			} catch (Exception e) {

			}
		}

		public void receiveConfigInfoImplement(String configInfo)
				throws Exception {
			try {
				if (configInfo == null || configInfo.trim().length() == 0) {
					SpasLogger.info("SPAS authority action policy is empty");
					// A null map sends every action to defaultPolicy.
					actionPolicy = null;
					return;
				}
				Map<String, Integer> newActionPolicy = JSONObject.parseObject(
						configInfo,
						new TypeReference<ConcurrentHashMap<String, Integer>>() {
						}, new Feature[0]);
				actionPolicy = newActionPolicy;
			} catch (Exception e) {
				SpasLogger.error(SpasLogCode.SPAS0042,
						"SPAS authority action policy parse error!", e);
				throw e;
			}
		}
	};

	private ManagerListenerAdapterImplement signListener = new ManagerListenerAdapterImplement() {
		public void receiveConfigInfo(String configInfo) {
			try {
				receiveConfigInfoImplement(configInfo);
			} catch (Exception e) {

			}
		}

		public void receiveConfigInfoImplement(String configInfo)
				throws Exception {
			try {
				if (configInfo == null || configInfo.trim().length() == 0) {
					SpasLogger.warn(SpasLogCode.SPAS0072,
							"SPAS authority verify sign is empty");
					// A blank value keeps signature checking on.
					verifySign = Constants.SIGN_ON;
					return;
				}
				verifySign = Integer.parseInt(configInfo.trim());
				SpasLogger.info("SPAS authority verify sign is set to "
						+ verifySign);
			} catch (Exception e) {
				SpasLogger.error(SpasLogCode.SPAS0043,
						"SPAS authority verify sign parse error!", e);
				throw e;
			}
		}
	};

	private ManagerListenerAdapterImplement logSizeListener = new ManagerListenerAdapterImplement() {
		public void receiveConfigInfo(String configInfo) {
			try {
				receiveConfigInfoImplement(configInfo);
			} catch (Exception e) {

			}
		}

		public void receiveConfigInfoImplement(String configInfo)
				throws Exception {
			try {
				if (configInfo == null || configInfo.trim().length() == 0) {
					SpasLogger.warn(SpasLogCode.SPAS0073,
							"SPAS log size is empty");
					// Blank log settings leave LogFilter as it was, unlike the authority fields,
					// which reset to defaults.
					return;
				}
				int size = Integer.parseInt(configInfo.trim());
				// The size goes to LogFilter with no range check here, unlike log custom and log
				// dump.
				LogFilter.setCacheSize(size);
				SpasLogger.info("SPAS log size is set to " + size);
			} catch (Exception e) {
				SpasLogger
						.error(SpasLogCode.SPAS0044, "SPAS log size parse error!", e);
				throw e;
			}
		}
	};

	private ManagerListenerAdapterImplement logGapListener = new ManagerListenerAdapterImplement() {
		public void receiveConfigInfo(String configInfo) {
			try {
				receiveConfigInfoImplement(configInfo);
			} catch (Exception e) {

			}
		}

		public void receiveConfigInfoImplement(String configInfo)
				throws Exception {
			try {
				if (configInfo == null || configInfo.trim().length() == 0) {
					SpasLogger.warn(SpasLogCode.SPAS0074, "SPAS log gap is empty");
					return;
				}
				int gap = Integer.parseInt(configInfo.trim());
				LogFilter.setLogGap(gap);
				SpasLogger.info("SPAS log gap is set to " + gap);
			} catch (Exception e) {
				SpasLogger.error(SpasLogCode.SPAS0045, "SPAS log gap parse error!",
						e);
				throw e;
			}
		}
	};

	private ManagerListenerAdapterImplement logEnableListener = new ManagerListenerAdapterImplement() {
		public void receiveConfigInfo(String configInfo) {
			try {
				receiveConfigInfoImplement(configInfo);
			} catch (Exception e) {

			}
		}

		public void receiveConfigInfoImplement(String configInfo)
				throws Exception {
			try {
				if (configInfo == null || configInfo.trim().length() == 0) {
					SpasLogger.warn(SpasLogCode.SPAS0075,
							"SPAS log enable is empty");
					return;
				}
				int enable = Integer.parseInt(configInfo.trim());
				// Any value other than the two constants is logged and ignored, and LogFilter's
				// enabled flag stays as it was.
				switch (enable) {
				case Constants.LOG_DISABLED:
					LogFilter.setLogEnabled(false);
					SpasLogger.info("SPAS log is disabled");
					break;

				case Constants.LOG_ENABLED:
					LogFilter.setLogEnabled(true);
					SpasLogger.info("SPAS log is enabled");
					break;

				default:
					SpasLogger
							.error(SpasLogCode.SPAS0008,
									"SPAS log enable is set to invalid "
											+ enable);
					break;
				}
			} catch (Exception e) {
				SpasLogger.error(SpasLogCode.SPAS0046,
						"SPAS log enable parse error!", e);
				throw e;
			}
		}
	};

	private ManagerListenerAdapterImplement logCustomListener = new ManagerListenerAdapterImplement() {
		public void receiveConfigInfo(String configInfo) {
			try {
				receiveConfigInfoImplement(configInfo);
			} catch (Exception e) {

			}
		}

		public void receiveConfigInfoImplement(String configInfo)
				throws Exception {
			try {
				if (configInfo == null || configInfo.trim().length() == 0) {
					SpasLogger.warn(SpasLogCode.SPAS0076,
							"SPAS log custom is empty");
					return;
				}
				int custom = Integer.parseInt(configInfo.trim());
				// Only 0, 1 and 2 are accepted. Any other integer is logged and LogFilter keeps
				// its previous custom setting.
				if (custom != 0 && custom != 1 && custom != 2) {
					SpasLogger.error(SpasLogCode.SPAS0009,
							"SPAS log custom is set to invalid " + custom);
					return;
				}
				LogFilter.setLogCustom(custom);
				SpasLogger.info("SPAS log custom is set to " + custom);
			} catch (Exception e) {
				SpasLogger.error(SpasLogCode.SPAS0047,
						"SPAS log custom parse error!", e);
				throw e;
			}
		}
	};

	private ManagerListenerAdapterImplement logDumpListener = new ManagerListenerAdapterImplement() {
		public void receiveConfigInfo(String configInfo) {
			try {
				receiveConfigInfoImplement(configInfo);
			} catch (Exception e) {

			}
		}

		public void receiveConfigInfoImplement(String configInfo)
				throws Exception {
			try {
				if (configInfo == null || configInfo.trim().length() == 0) {
					SpasLogger.warn(SpasLogCode.SPAS0077,
							"SPAS log rate is empty");
					return;
				}
				int rate = Integer.parseInt(configInfo.trim());
				// The accepted range is 0 to 24 inclusive. A value such as 25 or -1 is logged, and
				// LogFilter keeps its previous rate.
				if (rate < 0 || rate > 24) {
					SpasLogger.error(SpasLogCode.SPAS0010,
							"SPAS log rate is set to invalid " + rate);
					return;
				}

				LogFilter.setDumpRate(rate);
				SpasLogger.info("SPAS log rate is set to " + rate);
			} catch (Exception e) {
				SpasLogger.error(SpasLogCode.SPAS0048,
						"SPAS log rate parse error!", e);
				throw e;
			}
		}
	};

	/**
	 * Private, so the static instance is the only one, and all state is reached through the static
	 * methods.
	 */
	private AuthorityOptionCenter() {

	}

	/**
	 * Returns the global level only, with no per-service or per-owner override.
	 */
	public static int getAuthLevel() {
		return instance.authLevel;
	}

	/**
	 * Returns the lowest of the global level, the resource's nonzero service level and the level
	 * of each listed owner that ResourceOwnerCenter reports. With global 3, a service entry of 2
	 * and owners at 1 and 4, this gives min(3,2)=2 and then 1. A missing or 0 service entry leaves
	 * the global level.
	 */
	public static int getAuthLevel(String resource, Set<String> owners) {
		int level;

		// Reading the volatile map once into a local keeps the null check and the lookup on the
		// same map even if a push replaces it meanwhile.
		Map<String, Integer> svcAuthLevelMap = instance.svcAuthLevel;
		if (resource != null && svcAuthLevelMap != null) {
			Integer resourceLevel = svcAuthLevelMap.get(resource);
			if (resourceLevel != null && resourceLevel != 0) {
				level = (resourceLevel < instance.authLevel) ? resourceLevel : instance.authLevel;
			} else {
				level = instance.authLevel;
			}
		} else {
			level = instance.authLevel; 
		}

		if (owners != null) {
			for (String owner : owners) {
				// Owners can only lower the level, and a null from ResourceOwnerCenter means that
				// owner adds no override.
				Integer ownerLevel = ResourceOwnerCenter.getOwnerAuthLevel(owner);
				if (ownerLevel != null && ownerLevel < level) {
					level = ownerLevel;
				}
			}
		}

		return level;
	}

	public static int getLimitType() {
		return instance.limitType;
	}

	/**
	 * An action-specific policy wins. A null action, a null map or a missing entry yields
	 * defaultPolicy.
	 */
	public static int getPolicy(String action) {
		Map<String, Integer> policies = instance.actionPolicy;
		if (action != null && policies != null) {
			Integer policy = policies.get(action);
			if (policy != null) {
				return policy;
			}
		}

		return instance.defaultPolicy;
	}

	/**
	 * Only the exact SIGN_ON value turns verification on; any other pushed integer turns it off.
	 */
	public static boolean needVerifySign() {
		return instance.verifySign == Constants.SIGN_ON;
	}

	/**
	 * Gets the diamond env, then loads and subscribes all eleven settings in the order written. If
	 * getConfig or parsing throws for one setting, the rest are skipped and keep their current
	 * values.
	 */
	private void initInstance(String serviceName) throws Exception {
		try {
			// A failure here is only logged. The finally block turns a still-null env into a
			// SpasException.
			diamond = DiamondFactory.getDiamond();
		} catch (Exception e) {
			String errorMsg = e.getMessage();
			SpasLogger.error(SpasLogCode.SPAS0007,
					"Failed to get diamond env: "
							+ (errorMsg == null ? "" : errorMsg));
		} finally {
			// Without the config service the rules are unknown: init fails rather than
			// turning authority off
			if (diamond == null) {
				throw new SpasException("Failed to get diamond env");
			}
		}

		// For serviceName "orders", the first dataId is authority_orders_level.
		initListener("authority_" + serviceName + "_level", "spas_info",
				levelListener);
		initListener("authority_" + serviceName + "_service_level", "spas_info",
				svcLevelListener);
		initListener("authority_" + serviceName + "_limit_type", "spas_info",
				limitTypeListener);
		initListener("authority_" + serviceName + "_default_policy",
				"spas_info", policyListener);
		initListener("authority_" + serviceName + "_action_policy",
				"spas_info", actionPolicyListener);
		initListener("authority_" + serviceName + "_verify_sign", "spas_info",
				signListener);
		initListener("authority_" + serviceName + "_log_size", "spas_info",
				logSizeListener);
		initListener("authority_" + serviceName + "_log_gap", "spas_info",
				logGapListener);
		initListener("authority_" + serviceName + "_log_enable", "spas_info",
				logEnableListener);
		initListener("authority_" + serviceName + "_log_custom", "spas_info",
				logCustomListener);
		initListener("authority_" + serviceName + "_log_dump", "spas_info",
				logDumpListener);
	}

	/**
	 * Applies the current value before subscribing, so the field is set by the time init returns.
	 * The listener is added only when diamond reports none for this dataId and group, so a
	 * repeated init adds no second copy. That same check also skips registration when any other
	 * listener is already there.
	 */
	private void initListener(String dataId, String group,
			ManagerListenerAdapterImplement listener) throws Exception {
		String content = diamond.getConfig(dataId, group, Constants.DIAMOND_TIME_OUT);
		// Calls the throwing variant, so a bad initial value fails init instead of stopping inside
		// receiveConfigInfo.
		listener.receiveConfigInfoImplement(content);

		List<ManagerListener> listeners = diamond.getListeners(dataId, group);
		if (listeners == null || listeners.isEmpty()) {
			diamond.addListeners(dataId, group,
					Arrays.<ManagerListener> asList(listener));
		}
	}

	/**
	 * Must run before remote values are reflected. A second call re-reads every setting but adds
	 * no duplicate listeners.
	 */
	public static void init(String serverName) throws Exception {
		instance.initInstance(serverName);
	}

	/**
	 * The override lasts only until the level listener receives its next push, which writes
	 * authLevel again.
	 */
	public static void setAuthOff() {
		instance.authLevel = Constants.AUTHLEVEL_NOAUTH;
		SpasLogger.warn(SpasLogCode.SPAS0067, "Spas authority is forced off");
	}
	
	/**
	 * Checks the global level only, so a service or owner level equal to AUTHLEVEL_NOAUTH does not
	 * count here.
	 */
	public static boolean isAuthOff() {
		return instance.authLevel == Constants.AUTHLEVEL_NOAUTH;
	}
}
