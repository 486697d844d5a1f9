/*
 * Keeps three IP lists for this server (white, black and limit), each read from a config entry
 * whose dataId is built from serverName, and splits each into exact resource names and resource
 * patterns. doInit loads each list and registers one shared listener, so the first load and later
 * pushes both go through innerReceive. innerReceive parses the JSON into fresh maps and then swaps
 * the volatile references, so a check reads either the whole old list or the whole new one. The
 * three check methods look at the exact-name entry first and then at every pattern entry that
 * matches the resource.
 */
package com.taobao.spas.sdk.svcbase.auth;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.taobao.dauth.manager.ManagerListener;
import com.taobao.dauth.manager.SharedManagerListenerAdapter;
import com.taobao.spas.sdk.common.log.SpasLogCode;
import com.taobao.spas.sdk.common.log.SpasLogger;
import com.taobao.spas.sdk.svcbase.Constants;
import com.taobao.spas.sdk.svcbase.SpasSdkServiceBase;
import com.taobao.spas.sdk.svcbase.auth.entity.AuthServiceComponent;
import com.taobao.spas.sdk.svcbase.auth.entity.IPAddress;
import com.taobao.spas.sdk.svcbase.auth.entity.ResourcePattern;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class IPAccessCenter extends AuthServiceComponent {
	/**
	 * Each map is replaced as a whole on a config update rather than edited, which is why the
	 * references are volatile; a blank update clears it in place instead.
	 */
	private volatile Map<String, List<IPAddress>> resourceWhiteIps = new ConcurrentHashMap<String, List<IPAddress>>();
	private volatile Map<String, List<IPAddress>> resourceBlackIps = new ConcurrentHashMap<String, List<IPAddress>>();
	private volatile Map<String, List<IPAddress>> resourceLimitIps = new ConcurrentHashMap<String, List<IPAddress>>();
	private volatile Map<ResourcePattern, List<IPAddress>> patternWhiteIps = new ConcurrentHashMap<ResourcePattern, List<IPAddress>>();
	private volatile Map<ResourcePattern, List<IPAddress>> patternBlackIps = new ConcurrentHashMap<ResourcePattern, List<IPAddress>>();
	private volatile Map<ResourcePattern, List<IPAddress>> patternLimitIps = new ConcurrentHashMap<ResourcePattern, List<IPAddress>>();

	/**
	 * Selects one of the three lists; initIpList and the listener both dispatch on these codes.
	 */
	private static final int LIST_WHITE = 0;
	private static final int LIST_BLACK = 1;
	private static final int LIST_LIMIT = 2;

	public IPAccessCenter(String serverName, SpasSdkServiceBase serviceBase) {
		super(serverName, serviceBase);
	}

	@Override
	protected void doInit() throws Exception {
		initIpList(LIST_WHITE);
		initIpList(LIST_BLACK);
		initIpList(LIST_LIMIT);

	}

	/**
	 * The dataId is derived from serverName and the list type; for example, serverName "svc" with
	 * LIST_WHITE reads "authority_svc_ip_white" in group "spas_info".
	 */
	private void initIpList(int listType) throws IOException {
		String dataId = null;
		switch (listType) {
		case LIST_WHITE:
			dataId = "authority_" + serverName + "_ip_white";
			break;
		case LIST_BLACK:
			dataId = "authority_" + serverName + "_ip_black";
			break;
		case LIST_LIMIT:
			dataId = "authority_" + serverName + "_ip_limit";
			break;
		// An unknown type returns before any config read or listener registration.
		default:
			return;
		}
		String configInfo = diamond.getConfig(dataId, "spas_info", Constants.DIAMOND_TIME_OUT);
		List<ManagerListener> listeners = diamond.getListeners(dataId, "spas_info");
		// The listener is added, and the pair passed to saveDataId, only when none is registered
		// yet, so a repeated init does not attach a second listener.
		if (listeners == null || listeners.isEmpty()) {
			diamond.addListeners(dataId, "spas_info", Arrays.asList(new ManagerListener[] { ipListListener }));
			saveDataId(dataId, "spas_info");
		}
		// A blank value at init is not passed on, so the lists keep their current maps; a blank
		// value pushed later through the listener clears them instead.
		if (!(configInfo == null || configInfo.trim().isEmpty())) {
			ipListListener.innerReceive(dataId, "spas_info", configInfo);
		}
	}

	/**
	 * One instance serves all three dataIds, and the list type is recovered from the dataId
	 * suffix.
	 */
	private SharedManagerListenerAdapter ipListListener = new SharedManagerListenerAdapter() {
		@Override
		public void innerReceive(String dataId, String group, String configInfo) {
			int listType = -1;
			if (dataId.endsWith("_ip_white")) {
				listType = LIST_WHITE;
			} else if (dataId.endsWith("_ip_black")) {
				listType = LIST_BLACK;
			} else if (dataId.endsWith("_ip_limit")) {
				listType = LIST_LIMIT;
			} else {
				SpasLogger.error(SpasLogCode.SPAS0011, serverName, "SPAS unknown list type " + dataId);
				return;
			}
			if (configInfo == null || configInfo.trim().length() == 0) {
				SpasLogger
						.info(serverName, "SPAS IP " + (listType == LIST_WHITE ? "white" : listType == LIST_BLACK ? "black" : "limit") + " list is empty");
				switch (listType) {
				case LIST_WHITE:
					resourceWhiteIps.clear();
					patternWhiteIps.clear();
					break;
				case LIST_BLACK:
					resourceBlackIps.clear();
					patternBlackIps.clear();
					break;
				case LIST_LIMIT:
					resourceLimitIps.clear();
					patternLimitIps.clear();
					break;
				}
			} else {
				try {
					// The expected form is a JSON object mapping each resource name or pattern to
					// an array of address strings.
					Map<String, List<String>> resourceIps = JSONObject.parseObject(configInfo, new TypeReference<HashMap<String, List<String>>>() {
					});
					// A null parse result leaves the current lists untouched.
					if (resourceIps == null) {
						return;
					}
					// The new lists are built in local maps and only assigned at the end, so a
					// failure part way through leaves the old lists in force.
					Map<String, List<IPAddress>> resourceIpLists = new ConcurrentHashMap<String, List<IPAddress>>();
					Map<ResourcePattern, List<IPAddress>> patternIpLists = new ConcurrentHashMap<ResourcePattern, List<IPAddress>>();
					for (Map.Entry<String, List<String>> entry : resourceIps.entrySet()) {
						List<String> ips = entry.getValue();
						if (ips != null && !ips.isEmpty()) {
							List<IPAddress> ipList = new ArrayList<IPAddress>();
							for (String ip : ips) {
								IPAddress ipObj = null;
								try {
									// A constructor exception is swallowed so that the bad address
									// is logged and skipped below, like one that parses but
									// reports itself invalid.
									ipObj = new IPAddress(ip);
								} catch (Exception e) {
								}
								if (ipObj == null || !ipObj.isValid()) {
									SpasLogger.error(SpasLogCode.SPAS0126, serverName, "Invalid IP address " + ip);
									continue;
								} else {
									ipList.add(ipObj);
								}
							}
							// If every address for a resource was dropped, the resource gets no
							// entry, so no list applies to it.
							if (!ipList.isEmpty()) {
								String resource = entry.getKey();
								ResourcePattern pattern = new ResourcePattern(resource);
								if (pattern.isPattern()) {
									patternIpLists.put(pattern, ipList);
								} else {
									resourceIpLists.put(resource, ipList);
								}
							}
						}
					}
					switch (listType) {
					case LIST_WHITE:
						resourceWhiteIps = resourceIpLists;
						patternWhiteIps = patternIpLists;
						break;
					case LIST_BLACK:
						resourceBlackIps = resourceIpLists;
						patternBlackIps = patternIpLists;
						break;
					case LIST_LIMIT:
						resourceLimitIps = resourceIpLists;
						patternLimitIps = patternIpLists;
						break;
					}
				} catch (Exception e) {
					SpasLogger.error(SpasLogCode.SPAS0125, serverName, "SPAS IP list parse error!", e);
				}
			}

		}
	};

	/**
	 * An address that fails to parse or is invalid counts as not blacklisted. Otherwise it returns
	 * true on the first match, in the exact list or in any matching pattern's list.
	 */
	public boolean isIpInBlackList(String resource, String ip) {
		IPAddress srcIp = null;
		try {
			srcIp = new IPAddress(ip);
		} catch (Exception e) {
		}

		if (srcIp == null || !srcIp.isValid()) {
			return false;
		}
		List<IPAddress> blackList = resourceBlackIps.get(resource);
		if (blackList != null) {
			for (IPAddress blackIp : blackList) {
				if (blackIp.match(srcIp)) {
					return true;
				}
			}
		}
		for (Map.Entry<ResourcePattern, List<IPAddress>> entry : patternBlackIps.entrySet()) {
			if (entry.getKey().match(resource)) {
				List<IPAddress> blackIps = entry.getValue();
				if (blackIps != null) {
					for (IPAddress blackIp : blackIps) {
						if (blackIp.match(srcIp)) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * An unparseable or invalid address counts as not whitelisted. Otherwise it returns true on
	 * the first match in the exact list or in any matching pattern's list.
	 */
	public boolean isIpInWhiteList(String resource, String ip) {
		IPAddress srcIp = null;
		try {
			srcIp = new IPAddress(ip);
		} catch (Exception e) {
		}

		if (srcIp == null || !srcIp.isValid()) {
			return false;
		}
		List<IPAddress> whiteList = resourceWhiteIps.get(resource);
		if (whiteList != null) {
			for (IPAddress whiteIp : whiteList) {
				if (whiteIp.match(srcIp)) {
					return true;
				}
			}
		}
		for (Map.Entry<ResourcePattern, List<IPAddress>> entry : patternWhiteIps.entrySet()) {
			if (entry.getKey().match(resource)) {
				List<IPAddress> whiteIps = entry.getValue();
				if (whiteIps != null) {
					for (IPAddress whiteIp : whiteIps) {
						if (whiteIp.match(srcIp)) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Returns true (a violation) when some applicable non-empty limit list does not contain the
	 * address. Each applicable list must match on its own: with exact list [A] and a matching
	 * pattern list [B], address A passes the first but fails the second, so the result is true. An
	 * invalid address violates whenever any list applies.
	 */
	public boolean isIpViolateLimit(String resource, String ip) {
		IPAddress srcIp = null;
		try {
			srcIp = new IPAddress(ip);
		} catch (Exception e) {
		}

		List<IPAddress> limitList = resourceLimitIps.get(resource);
		if (limitList != null && !limitList.isEmpty()) {
			if (srcIp == null || !srcIp.isValid()) {
				return true;
			} else {
				boolean match = false;
				for (IPAddress limitIp : limitList) {
					if (limitIp.match(srcIp)) {
						match = true;
						break;
					}
				}
				if (!match) {
					return true;
				}
			}
		}
		for (Map.Entry<ResourcePattern, List<IPAddress>> entry : patternLimitIps.entrySet()) {
			if (entry.getKey().match(resource)) {
				List<IPAddress> limitIps = entry.getValue();
				if (limitIps != null && !limitIps.isEmpty()) {
					if (srcIp == null || !srcIp.isValid()) {
						return true;
					} else {
						boolean match = false;
						for (IPAddress limitIp : limitIps) {
							if (limitIp.match(srcIp)) {
								match = true;
								break;
							}
						}
						if (!match) {
							return true;
						}
					}
				}
			}
		}
		// Reached when no limit list applies or when every applicable list matched.
		return false;
	}
}
