/*
 * Holds the application names read as a JSON string array from the
 * "authority_<serverName>_restrict_list" entry. doInit loads the value and registers a listener
 * that replaces the list when a new value is pushed. isRestricted reads the limit type from
 * optionCenter to decide whether the list names restricted or unrestricted applications.
 */
package com.taobao.spas.sdk.svcbase.auth;

import com.alibaba.fastjson.JSONObject;
import com.taobao.dauth.manager.ManagerListener;
import com.taobao.dauth.manager.ManagerListenerAdapter;
import com.taobao.spas.sdk.common.log.SpasLogCode;
import com.taobao.spas.sdk.common.log.SpasLogger;
import com.taobao.spas.sdk.svcbase.Constants;
import com.taobao.spas.sdk.svcbase.SpasSdkServiceBase;
import com.taobao.spas.sdk.svcbase.auth.entity.AuthServiceComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class RestrictListCenter extends AuthServiceComponent {
	/**
	 * The list is only replaced as a whole, never edited, and the volatile reference lets checks
	 * see each new list.
	 */
	private volatile List<String> restrictList = new ArrayList<String>();

	public RestrictListCenter(String serverName, SpasSdkServiceBase serviceBase) {
		super(serverName, serviceBase);
	}

	@Override
	protected void doInit() throws Exception {
		String dataId = "authority_" + serverName + "_restrict_list";
		String listInfo = diamond.getConfig(dataId, "spas_info", Constants.DIAMOND_TIME_OUT);
		// A blank value keeps the current list. A parse failure here is not caught, so it
		// propagates out of doInit, whereas the listener logs it.
		if (listInfo == null || listInfo.trim().length() == 0) {
			SpasLogger.info(serverName, "SPAS restrict list is empty");
		} else {
			List<String> newRestrictList = JSONObject.parseArray(listInfo, String.class);
			if (newRestrictList != null) {
				restrictList = newRestrictList;
			}
		}
		List<ManagerListener> listeners = diamond.getListeners(dataId, "spas_info");
		// The listener is registered only once for each dataId.
		if (listeners == null || listeners.isEmpty()) {
			diamond.addListeners(dataId, "spas_info", Arrays.asList(new ManagerListener[] { listener }));
			saveDataId(dataId, "spas_info");
		}
	}

	private ManagerListener listener = new ManagerListenerAdapter() {
		@Override
		public void receiveConfigInfo(String listInfo) {
			// A blank update leaves the previous list in place instead of clearing it.
			if (listInfo == null || listInfo.trim().length() == 0) {
				SpasLogger.info(serverName, "SPAS restrict list is empty");
			} else {
				try {
					List<String> newRestrictList = JSONObject.parseArray(listInfo, String.class);
					if (newRestrictList != null) {
						restrictList = newRestrictList;
					}
				} catch (Exception e) {
					SpasLogger.error(SpasLogCode.SPAS0061, serverName, "SPAS restrict list parse error!", e);
				}
			}
		}
	};

	/**
	 * With limit type 0 the list names the restricted applications, those registered for checks;
	 * with any other limit type it names the unrestricted ones. A null name counts as restricted
	 * unless the limit type is 0, and "*" counts as restricted only when the limit type is 0.
	 */
	public boolean isRestricted(String appName) {
		int limitType = base.optionCenter.getLimitType();
		if (appName == null || restrictList == null) {
			return limitType != Constants.LIMIT_TYPE_RESTRICT;
		}
		if (appName.equals("*")) {
			return limitType == Constants.LIMIT_TYPE_RESTRICT;
		}
		// With limit type 0 and the list ["a"], "a" gives true and "b" gives false; with any other
		// limit type the answers flip.
		return (limitType == Constants.LIMIT_TYPE_RESTRICT) == restrictList.contains(appName);
	}
}
