/*
 * Holds the process-wide authorization settings for one service and keeps them current from the
 * Diamond config service. init builds one dataId per setting from the service name, in group
 * "spas_info". For each one it fetches the current content, applies it through that setting's
 * listener, then registers the listener so later pushes update the volatile fields. Static getters
 * read these fields from the singleton, and per-service and per-action maps override the global
 * level and default policy. Blank content restores a field's default, while blank log settings
 * leave LogFilter as it is; unparseable content fails init but is ignored on a later push.
 */
package com.taobao.spas.sdk.svcbase.conf;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.taobao.diamond.client.impl.DiamondEnv;
import com.taobao.diamond.manager.ManagerListener;
import com.taobao.diamond.manager.ManagerListenerAdapter;
import com.taobao.spas.sdk.common.SpasException;
import com.taobao.spas.sdk.common.log.SpasLogger;
import com.taobao.spas.sdk.svcbase.Constants;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AuthorityLevelCenter {
	/**
	 * Eager singleton built at class load; every static getter reads its fields through this one
	 * instance.
	 */
	private static AuthorityLevelCenter instance = new AuthorityLevelCenter();
	
	private DiamondEnv diamond = null;
	
	/**
	 * These initial values apply until init runs, and a listener restores the same value when its
	 * config is blank.
	 */
	private volatile int authLevel = Constants.AUTHLEVEL_STANDBY;							//鉴权等级
	/**
	 * Null means no per-service overrides. The listener replaces the map as a whole, so a reader
	 * that copies the reference sees one consistent map.
	 */
	private volatile Map<String, Integer> svcAuthLevel = null;	//服务个性化鉴权等级
	private volatile int limitType = Constants.LIMIT_TYPE_RESTRICT;							//限制类型
	private volatile int defaultPolicy = Constants.POLICY_PASS;						//默认限制策略
	private volatile Map<String, Integer> actionPolicy = null;	//Action个性化限制策略
	private volatile int verifySign = Constants.SIGN_ON;						//应用是否需要校验签名

	/**
	 * Splits each listener in two: init calls the throwing method so a bad value fails startup,
	 * and the push callback wraps it and swallows the exception.
	 */
	abstract class ManagerListenerAdapterImplement extends ManagerListenerAdapter {
		public abstract void receiveConfigInfoImplement(String configInfo) throws Exception;
	}
	
	private ManagerListenerAdapterImplement levelListener = new ManagerListenerAdapterImplement() {
		// The failure is already logged inside, and the field keeps its previous value because
		// parsing throws before the assignment.
		public void receiveConfigInfo(String configInfo) {
			try {
				this.receiveConfigInfoImplement(configInfo);
			} catch (Exception e1) {
			}
		}
		
		public void receiveConfigInfoImplement(String configInfo) throws Exception {
			if (configInfo == null || configInfo.trim().length() == 0) {
				SpasLogger.warn("spas authority level is empty!");

				authLevel = Constants.AUTHLEVEL_STANDBY;
			} else {
				try {
					// Integer.parseInt throws NumberFormatException on text such as "abc", so
					// authLevel is only assigned after a successful parse.
					authLevel = Integer.parseInt(configInfo.trim());
					
					SpasLogger.info("spas authority level is set to " + authLevel);
				} catch (Exception e) {
					SpasLogger.error("spas authority level error!", e);
					
					throw e;
				}
			}
		}
	};
		
	private ManagerListenerAdapterImplement svcLevelListener = new ManagerListenerAdapterImplement() {
		public void receiveConfigInfo(String configInfo) {
			try {
				this.receiveConfigInfoImplement(configInfo);
			} catch (Exception e1) {
			}
		}
		
		public void receiveConfigInfoImplement(String configInfo) throws Exception {
			if (configInfo == null || configInfo.trim().length() == 0) {
				SpasLogger.warn("spas authority service level is empty!");

				svcAuthLevel = null;
			} else {
				try {
					// The JSON object maps resource names to integer levels. It is parsed into a
					// new ConcurrentHashMap and published only after parsing succeeds, so bad JSON
					// leaves the old map in place.
					Map<String, Integer> newSvcAuthLevel = JSONObject.parseObject(configInfo, new TypeReference<ConcurrentHashMap<String, Integer>>(){});
				
					svcAuthLevel = newSvcAuthLevel;
				} catch (Exception e) {
					SpasLogger.error("spas authority service level error!", e);
					
					throw e;
				}
			}
		}
	};

	private ManagerListenerAdapterImplement limitTypeListener = new ManagerListenerAdapterImplement() {
		public void receiveConfigInfo(String configInfo) {
			try {
				this.receiveConfigInfoImplement(configInfo);
			} catch (Exception e1) {
			}
		}
		
		public void receiveConfigInfoImplement(String configInfo) throws Exception {
			if (configInfo == null || configInfo.trim().length() == 0) {
				SpasLogger.warn("spas limit type is empty!");

				limitType = Constants.LIMIT_TYPE_RESTRICT;
			} else {
				try {
					limitType = Integer.parseInt(configInfo.trim());

					SpasLogger.info("spas limit type is set to " + limitType);
				} catch (Exception e) {
					SpasLogger.error("spas limit type error!", e);
					
					throw e;
				}
			}
		}
	};
	
	private ManagerListenerAdapterImplement policyListener = new ManagerListenerAdapterImplement() {
		public void receiveConfigInfo(String configInfo) {
			try {
				this.receiveConfigInfoImplement(configInfo);
			} catch (Exception e1) {
			}
		}
		
		public void receiveConfigInfoImplement(String configInfo) throws Exception {
			if (configInfo == null || configInfo.trim().length() == 0) {
				SpasLogger.warn("spas authority default policy is empty!");

				defaultPolicy = Constants.POLICY_PASS;
			} else {
				try {
					defaultPolicy = Integer.parseInt(configInfo.trim());

					SpasLogger.info("spas authority default policy is set to " + defaultPolicy);
				} catch (Exception e) {
					SpasLogger.error("spas authority default policy error!", e);
					
					throw e;
				}
			}
		}
	};
	
	private ManagerListenerAdapterImplement actionPolicyListener = new ManagerListenerAdapterImplement() {
		public void receiveConfigInfo(String configInfo) {
			try {
				this.receiveConfigInfoImplement(configInfo);
			} catch (Exception e1) {
			}
		}
		
		public void receiveConfigInfoImplement(String configInfo) throws Exception {
			if (configInfo == null || configInfo.trim().length() == 0) {
				SpasLogger.warn("spas authority action policy is empty!");

				actionPolicy = null;
			} else {
				try {
					Map<String, Integer> newActionPolicy = JSONObject.parseObject(configInfo, new TypeReference<ConcurrentHashMap<String, Integer>>(){});
				
					actionPolicy = newActionPolicy;
				} catch (Exception e) {
					SpasLogger.error("spas authority action policy error!", e);
					
					throw e;
				}
			}
		}
	};

	private ManagerListenerAdapterImplement signListener = new ManagerListenerAdapterImplement() {
		public void receiveConfigInfo(String configInfo) {
			try {
				this.receiveConfigInfoImplement(configInfo);
			} catch (Exception e1) {
			}
		}
		
		public void receiveConfigInfoImplement(String configInfo) throws Exception {
			if (configInfo == null || configInfo.trim().length() == 0) {
				SpasLogger.warn("spas authority verify sign is empty!");

				verifySign = Constants.SIGN_ON;
			} else {
				try {
					verifySign = Integer.parseInt(configInfo.trim());

					SpasLogger.info("spas authority verify sign is set to " + verifySign);
				} catch (Exception e) {
					SpasLogger.error("spas authority verify sign error!", e);
					
					throw e;
				}
			}
		}
	};
	
	private ManagerListenerAdapterImplement logSizeListener = new ManagerListenerAdapterImplement() {
		public void receiveConfigInfo(String configInfo) {
			try {
				this.receiveConfigInfoImplement(configInfo);
			} catch (Exception e1) {
			}
		}
		
		// Unlike the fields above, blank content here resets nothing: LogFilter keeps its current
		// cache size.
		public void receiveConfigInfoImplement(String configInfo) throws Exception {
			if (configInfo == null || configInfo.trim().length() == 0) {
				SpasLogger.warn("spas log size is empty!");
			} else {
				try {
					int size = Integer.parseInt(configInfo.trim());

					LogFilter.setCacheSize(size);
					SpasLogger.info("spas log size is set to " + size);
				} catch (Exception e) {
					SpasLogger.error("spas log size error!", e);
					
					throw e;
				}
			}
		}
	};

	private ManagerListenerAdapterImplement logGapListener = new ManagerListenerAdapterImplement() {
		public void receiveConfigInfo(String configInfo) {
			try {
				this.receiveConfigInfoImplement(configInfo);
			} catch (Exception e1) {
			}
		}
		
		public void receiveConfigInfoImplement(String configInfo) throws Exception {
			if (configInfo == null || configInfo.trim().length() == 0) {
				SpasLogger.warn("spas log gap is empty!");
			} else {
				try {
					int gap = Integer.parseInt(configInfo.trim());

					LogFilter.setLogGap(gap);
					SpasLogger.info("spas log gap is set to " + gap);
				} catch (Exception e) {
					SpasLogger.error("spas log gap error!", e);
					
					throw e;
				}
			}
		}
	};

	private ManagerListenerAdapterImplement logEnableListener = new ManagerListenerAdapterImplement() {
		public void receiveConfigInfo(String configInfo) {
			try {
				this.receiveConfigInfoImplement(configInfo);
			} catch (Exception e1) {
			}
		}
		
		public void receiveConfigInfoImplement(String configInfo) throws Exception {
			if (configInfo == null || configInfo.trim().length() == 0) {
				SpasLogger.warn("spas log enable is empty!");
			} else {
				try {
					int enable = Integer.parseInt(configInfo.trim());

					// Only LOG_DISABLED and LOG_ENABLED change LogFilter; any other integer is
					// logged as invalid and ignored without throwing.
					switch (enable) {
					case Constants.LOG_DISABLED:
						LogFilter.setLogEnabled(false);
						SpasLogger.info("spas log is disabled");
						
						break;
					case Constants.LOG_ENABLED:
						LogFilter.setLogEnabled(true);
						SpasLogger.info("spas log is enabled");
						
						break;
					default:
						SpasLogger.error("spas log enable is set to invalid " + enable);
						
						break;
					}
				} catch (Exception e) {
					SpasLogger.error("spas log enable error!", e);
					
					throw e;
				}
			}
		}
	};
	
	private AuthorityLevelCenter() {
	}
	
	public static AuthorityLevelCenter getInstance() {
		return instance;
	}
	
	public static int getAuthLevel() {
		return instance.authLevel;
	}
	
	/**
	 * Reads the map into a local once, so a concurrent replacement cannot switch maps between the
	 * null check and the lookup. The global level is returned for a null resource, a missing map,
	 * or no entry for the resource.
	 */
	public static int getAuthLevel(String resource) {
		Map<String, Integer> svcAuthLevel = instance.svcAuthLevel;
		
		if (resource == null || svcAuthLevel == null) {
			return instance.authLevel;
		}
		
		Integer svcLevel = svcAuthLevel.get(resource);
		
		if (svcLevel == null) {
			return instance.authLevel;
		}
		
		// SVC_AUTHLEVEL_STANDBY forces standby whatever the global level is. SVC_AUTHLEVEL_WATCH
		// caps the global level: a global of AUTHLEVEL_WATCH + 1 returns AUTHLEVEL_WATCH, and a
		// lower global is returned unchanged. SVC_AUTHLEVEL_NULL and unknown codes keep the global
		// level.
		switch (svcLevel) {
		case Constants.SVC_AUTHLEVEL_NULL:
			return instance.authLevel;
		case Constants.SVC_AUTHLEVEL_STANDBY:
			return Constants.AUTHLEVEL_STANDBY;
		case Constants.SVC_AUTHLEVEL_WATCH:
			if (instance.authLevel > Constants.AUTHLEVEL_WATCH) {
				return Constants.AUTHLEVEL_WATCH;
			}
			
			return instance.authLevel;
		default:
			return instance.authLevel;
		}
	}
	
	/**
	 * Overwrites the global level directly; the next push of the level config replaces this value
	 * again.
	 */
	public void setAuthLevel(int authLevel) {
		this.authLevel = authLevel;
	}
	
	public static int getLimitType() {
		return instance.limitType;
	}
	
	/**
	 * An action's own entry wins. The default policy applies when the action is null, no action
	 * map is loaded, or the action has no entry.
	 */
	public static int getPolicy(String action) {
		Map<String, Integer> actionPolicy = instance.actionPolicy;
		
		if (action == null || actionPolicy == null) {
			return instance.defaultPolicy;
		}
		
		Integer policy = actionPolicy.get(action);
		
		if (policy != null) {
			return policy;
		}
		
		return instance.defaultPolicy;
	}	
	
	/**
	 * True only for exactly SIGN_ON; any other configured integer turns signature checks off.
	 */
	public static boolean needVerifySign() {
		return (instance.verifySign == Constants.SIGN_ON);
	}
	
	public void init(String serviceName) throws Exception {
		try {
			// A failure here is only logged; the finally block turns a still-null env into a
			// SpasException.
			diamond = DiamondFactory.getDiamond();
		} catch (Exception e) {
			String error = e.getMessage();
			
			SpasLogger.error("failed to get diamond env: " + (error == null ? "" : error));
		} finally {
			// Without the config service the rules are unknown: init fails rather than
			// turning authority off
			if (diamond == null) {
				throw new SpasException("failed to get diamond env");
			}
		}
		
		// Each key is applied and registered in turn. A value that fails to parse throws out of
		// init, and the keys after it are neither loaded nor listened to. For example, serviceName
		// "order" gives "authority_order_level".
		initListener("authority_" + serviceName + "_level", "spas_info", levelListener);
		initListener("authority_" + serviceName + "_service_level", "spas_info", svcLevelListener);
		initListener("authority_" + serviceName + "_limit_type", "spas_info", limitTypeListener);
		initListener("authority_" + serviceName + "_default_policy", "spas_info", policyListener);
		initListener("authority_" + serviceName + "_action_policy", "spas_info", actionPolicyListener);
		initListener("authority_" + serviceName + "_verify_sign", "spas_info", signListener);
		initListener("authority_" + serviceName + "_log_size", "spas_info", logSizeListener);
		initListener("authority_" + serviceName + "_log_gap", "spas_info", logGapListener);
        initListener("authority_" + serviceName + "_log_enable", "spas_info", logEnableListener);
	}
	
	private void initListener(String dataId, String group, ManagerListenerAdapterImplement listener) throws Exception {
		// The initial fetch uses the configured timeout. Null content is treated like blank
		// content by every listener.
		String content = diamond.getConfig(dataId, group, Constants.DIAMOND_TIME_OUT);
		
		// The current value is applied before registering, so the fields hold live config as soon
		// as init returns.
		listener.receiveConfigInfoImplement(content);
		// The listener is added only when none is registered for this dataId and group. Calling
		// init again adds no duplicates, but if some listener is already present, this one is not
		// added.
		List<ManagerListener> listeners = diamond.getListeners(dataId, group);
		
		if(listeners == null || listeners.isEmpty()) {
			diamond.addListeners(dataId, group, Arrays.asList(new ManagerListenerAdapterImplement[] { listener }));
		}
	}
}
