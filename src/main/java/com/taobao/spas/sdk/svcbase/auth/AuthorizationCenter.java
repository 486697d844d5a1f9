/*
 * Decides whether a client may perform one or more actions on a resource, using grant data kept in
 * memory and loaded from the config client held in diamond. At init, a page-count entry gives the
 * number of page entries. Each page holds a JSON array of resource keys, and each resource key
 * holds a JSON object that maps client names to action sets. Listeners on the count, on each page,
 * on each resource and on the white-action entry keep the in-memory maps current as the config
 * changes. checkAuthorityDetail runs a fixed chain of checks and returns at the first one that
 * decides.
 */
package com.taobao.spas.sdk.svcbase.auth;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.taobao.dauth.client.BatchHttpResult;
import com.taobao.dauth.domain.ConfigInfoEx;
import com.taobao.dauth.manager.ManagerListener;
import com.taobao.dauth.manager.ManagerListenerAdapter;
import com.taobao.dauth.manager.SharedManagerListenerAdapter;
import com.taobao.spas.sdk.common.log.SpasLogCode;
import com.taobao.spas.sdk.common.log.SpasLogger;
import com.taobao.spas.sdk.common.service.AuthAccount;
import com.taobao.spas.sdk.common.service.AuthParams;
import com.taobao.spas.sdk.common.service.AuthResult;
import com.taobao.spas.sdk.common.service.AuthService;
import com.taobao.spas.sdk.common.service.ResourceMapper;
import com.taobao.spas.sdk.common.service.SpasAuthorityCode;
import com.taobao.spas.sdk.common.service.SpasAuthorityResult;
import com.taobao.spas.sdk.svcbase.Constants;
import com.taobao.spas.sdk.svcbase.SpasSdkServiceBase;
import com.taobao.spas.sdk.svcbase.auth.entity.AuthClient;
import com.taobao.spas.sdk.svcbase.auth.entity.AuthServiceComponent;
import com.taobao.spas.sdk.svcbase.auth.entity.ResourcePattern;
import com.taobao.spas.sdk.svcbase.conf.DiamondFactory;
import com.taobao.spas.sdk.svcbase.util.LogFilter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Grants live in two maps: authorities, for exact resource names, and patternAuthorities, for keys
 * whose ResourcePattern reports isPattern. Both map each client to its action set. An action set
 * may contain "*" for every action, and an entry "-x" then excludes action x. whiteActions maps a
 * resource to actions that pass with no further check. pageInfo records, for each page dataId, the
 * resource keys that page listed last, so later page updates can be compared against it.
 */
public final class AuthorizationCenter extends AuthServiceComponent {

	// <resource, <client, <action>>>
	private Map<String, Map<AuthClient, Set<String>>> authorities = new ConcurrentHashMap<String, Map<AuthClient, Set<String>>>();

	// <pattern, <client, <action>>>
	private Map<ResourcePattern, Map<AuthClient, Set<String>>> patternAuthorities = new ConcurrentHashMap<ResourcePattern, Map<AuthClient, Set<String>>>();

	//白名单操作
	private volatile Map<String, Set<String>> whiteActions = new ConcurrentHashMap<String, Set<String>>();
	// <pageName, [signature]>
	private Map<String, List<String>> pageInfo = new ConcurrentHashMap<String, List<String>>();
	/**
	 * Highest page number loaded so far. loadAuthority only fetches pages above it, so a count
	 * equal to or lower than this loads nothing and never unloads pages.
	 */
	private volatile int pageNum = 0;
	private volatile String pageNumDataId;
	private volatile String pageDataIdPrefix;
	private volatile String authInfoGroup;

	private List<AuthService> authServices = new ArrayList<AuthService>();
	/**
	 * Filled in the constructor and sorted by ascending priority. The first mapper that returns
	 * non-null decides the resource name used for the check.
	 */
	private List<ResourceMapper> resourceMappers = new ArrayList<ResourceMapper>();

	public AuthorizationCenter(String serverName, SpasSdkServiceBase base) {
		super(serverName, base);

		// 加载Resource名称映射器
        ServiceLoader<ResourceMapper> mapperLoader = ServiceLoader.load(ResourceMapper.class);
        Iterator<ResourceMapper> mappers = mapperLoader.iterator();
        while (mappers.hasNext()) {
        	resourceMappers.add(mappers.next());
        }
        // Ascending order means the mapper with the smallest getPriority value is asked first.
        Collections.sort(resourceMappers, new Comparator<ResourceMapper>() {
            public int compare(ResourceMapper m1, ResourceMapper m2) {
            	return m1.getPriority() - m2.getPriority();
            }
        });
	}

	protected void doInit() throws Exception {
		// Names derive from serverName. For a server "demo", the count entry is
		// "authority_demo_page_num", the pages are "authority_demo_page_1",
		// "authority_demo_page_2" and so on, all in group spas_info, and grant items are read from
		// group "spas_authority_demo".
		authInfoGroup = "spas_authority_" + serverName;
		pageNumDataId = "authority_" + serverName + "_page_num";
		pageDataIdPrefix = "authority_" + serverName + "_page_";

		String pageNumInfo = diamond.getConfig(pageNumDataId, "spas_info", Constants.DIAMOND_TIME_OUT);
		List<ManagerListener> listeners = diamond.getListeners(pageNumDataId, "spas_info");
		// A listener is added only when none is registered yet, so calling init again does not
		// stack a second listener on the same entry.
		if(listeners == null || listeners.isEmpty()) {
			diamond.addListeners(pageNumDataId, "spas_info", Arrays.asList(
				authorityPageNumListener));
			saveDataId(pageNumDataId, "spas_info");
		}
		// A non-numeric count throws NumberFormatException out of doInit. The listener path
		// catches the same error and only logs it.
		if(pageNumInfo != null && pageNumInfo.trim().length() != 0) {
			int num = Integer.parseInt(pageNumInfo.trim());
			this.loadAuthority(num);
		} else {
			SpasLogger.warn(SpasLogCode.SPAS0079, serverName, "SPAS authority page num is empty");
		}

		// 初始化白名单
		this.initWhiteActions();

		// Only services registered before this point are initialized here.
		for(AuthService service : this.authServices) {
			service.init();
		}
		SpasLogger.info(serverName, "SPAS authority initialized");
	}

	/**
	 * After free, the service list is empty, so services must be registered again before a later
	 * init can use them.
	 */
	public void free() {
		super.free();
		for(AuthService service : this.authServices) {
			service.free();
		}
		authServices.clear();
		LogFilter.free(serverName);
	}

	/**
     * 注册第三方验证服务
     * 
     * @param service
     */
	public synchronized void registerService(AuthService service) {
	    // Null is ignored. Registered services are consulted in checkAuthorityImplement only while
	    // the list is non-empty.
	    if(service == null) {
	        return;
	    }
	    this.authServices.add(service);
	}

	private void initWhiteActions() throws IOException {
		// Replaces the inherited diamond field with the one for serverName before reading the
		// white-action entry.
		this.diamond = DiamondFactory.getDiamond(serverName);
		String dataId = "authority_" + serverName + "_white_actions";
		String group = "spas_info";
		//load首次check逻辑
		String configInfo = diamond.getConfig(dataId, group, Constants.DIAMOND_TIME_OUT);
		// The entry is a JSON object that maps a resource to an array of actions. When the config
		// is empty, whatever map is already held stays in place.
		if(configInfo != null && !configInfo.isEmpty()) {
			// 解析
			whiteActions = JSONObject.parseObject(configInfo, new TypeReference<ConcurrentHashMap<String, Set<String>>>() {});
		}
		//注册监听器，后面进行loadCache
		List<ManagerListener> listeners = diamond.getListeners(dataId, group);
		if (listeners == null || listeners.isEmpty()) {
			diamond.addListeners(dataId, group, Arrays.asList(whiteActionsListener));
			saveDataId(dataId, group);
		}
	}

	/**
	 * 检查授权
	 * @param params
	 * @return true表示认证通过
	 */
	public boolean checkAuthority(AuthParams params) {
		// Returns only the pass flag. Under the watch level, a failed check still yields true,
		// because getFailResult flips the result.
		return checkAuthorityDetail(params).getResult();
	}

	public SpasAuthorityResult checkAuthorityDetail(AuthParams params) {
		// Elapsed time is measured only when statistics are enabled. The pass or fail count is
		// recorded on every call.
		boolean doStatistic = base.statisticCenter.isEnabled();
		long startNS = 0;
		if (doStatistic) {
			startNS = System.nanoTime();
		}

		// do check authority
		SpasAuthorityResult res = checkAuthorityImplement(params);

		if (doStatistic) {
			long endNS = System.nanoTime();
			base.statisticCenter.countCheckAuthority(endNS - startNS);
		}
		// 权限检查结果打点
		base.statisticCenter.incrementCheckPerm(res.getResult());
		return res;
	}

	/**
	 * 执行权限检查
	 * @param params
	 * @return
	 */
	private SpasAuthorityResult checkAuthorityImplement(AuthParams params) {
		String restrictName = params.restrictName;
		String resource = params.resource;
		String logInfo = params.logInfo;
		String extraLog = params.extraLog;
		// logClient is used only for logging. It takes accessKey, else appName, else uid, else
		// bucId. When parentUid is set, it takes "uid@parentUid" instead of uid. For example, with
		// a blank key and app, uid "u1" and parentUid "p9", it gives "u1@p9".
		String logClient = params.accessKey;
		if (isBlank(logClient)) {
			//logClient应用层自定义
			logClient = params.appName;
			if(isBlank(logClient)) {
				if(isBlank(params.parentUid)) {
					logClient = params.uid;
					if(isBlank(logClient)) {
						logClient = params.bucId;
					}
				} else {
					logClient = params.uid+"@"+params.parentUid;
				}
			}
		}

		List<String> actions = new ArrayList<String>();
		String logAction = params.action;
		// A single action takes precedence over the list. The list is joined for the log, so
		// ["read","write"] logs as "read,write". When both are blank, actions stays empty and the
		// check later fails with BADPARAM_ACTION_EMPTY, unless an earlier step has already passed
		// it.
		if(isBlank(params.action)) {
			if(params.actions != null && !params.actions.isEmpty()) {
				actions.addAll(params.actions);
				StringBuilder sb = new StringBuilder();
				for(String act : actions) {
					if(sb.length() > 0) {
						sb.append(",");
					}
					sb.append(act);
				}
				logAction = sb.toString();
			}
		} else {
			actions.add(params.action);
		}

		// 资源名称转换
		if(!resourceMappers.isEmpty()) {
			// If every mapper returns null, the resource keeps its original name.
			for(ResourceMapper mapper : resourceMappers) {
				String mapped = mapper.map(resource);
				if(mapped != null) {
					resource = mapped;
					break;
				}
			}
		}

		// 如果权限级别是应用验证和白名单控制，并且应用未注册验证，则直接通过
		if(base.optionCenter.getAuthLevel() == Constants.AUTHLEVEL_LIMITED
			&& !base.restrictListCenter.isRestricted(restrictName)) {
			// Under the limited level, only restricted names are checked at all. Other names pass
			// here, before the resource or action is validated.
			return this.getPassResult(SpasAuthorityCode.PASS_APPNAME_UNRESTRICTED, restrictName, logClient,
				resource, logAction, logInfo, extraLog, false);
		}

		// This owners set object is later added to and removed from in the plug-in step, and the
		// later owner checks read it afterwards.
		Set<String> owners = base.resourceOwnerCenter.getOwners(resource);
		// 获取权限策略
		int authLevel = base.optionCenter.getAuthLevel(resource, owners);

		// 获取资源权限列表
		Map<AuthClient, Set<String>> appActMap = this.getResourceApps(resource);
		// 判断资源是否有订阅信息
		boolean resourceKnown = (appActMap != null && !appActMap.isEmpty()) || !owners.isEmpty();
		// 权限校验关闭则直接通过
		if (authLevel <= 1) {
			// resourceKnown is true when the resource has any grant or any owner. It only reaches
			// the log. Levels of 1 or below pass here, after resource mapping and the owner lookup
			// have already run.
			return this.getPassResult(SpasAuthorityCode.PASS_AUTHORIZATION_OFF, restrictName, logClient, resource,
					logAction, logInfo, extraLog, resourceKnown);
		}
		// 验证参数是否有效
		if(isBlank(resource)) {
			return this.getFailResult(SpasAuthorityCode.BADPARAM_RESOURCE_EMPTY, authLevel, restrictName, logClient, resource,
				logAction, logInfo, extraLog, resourceKnown, null);
		}
		if(actions.isEmpty()) {
			return this.getFailResult(SpasAuthorityCode.BADPARAM_ACTION_EMPTY, authLevel, restrictName, logClient, resource,
				logAction, logInfo, extraLog, resourceKnown, null);
		}
		// 如果操作在白名单，直接通过
		if(this.whiteActions != null) {
			// The stored set is copied so that retainAll leaves it intact. The check passes when
			// any requested action is white-listed. For example, white {"read"} and actions
			// ["read","write"] intersect to {"read"}, so the request passes.
			Set<String> actSet = this.whiteActions.get(resource);
			if(actSet != null && !actSet.isEmpty()) {
				Set<String> whiteActs = new HashSet<String>(actSet);
				whiteActs.retainAll(actions);
				if (!whiteActs.isEmpty()) {
					return this.getPassResult(SpasAuthorityCode.PASS_ACTION_UNRESTRICTED, restrictName, logClient,
							resource, logAction, logInfo, extraLog, resourceKnown);
				}
			}
		}

		// IP黑名单
		if(!isBlank(params.ip) && base.ipAccessCenter.isIpInBlackList(resource, params.ip)){
			// The black-list check runs only for a non-blank IP. The limit check below is called
			// even when the IP is null or empty.
			return this.getFailResult(SpasAuthorityCode.FAIL_IP_BLACK, authLevel, restrictName, logClient, resource,
				logAction, logInfo, extraLog, resourceKnown, params.ip);
		}
		// IP访问限制
		if(base.ipAccessCenter.isIpViolateLimit(resource, params.ip)){
			return this.getFailResult(SpasAuthorityCode.FAIL_IP_LIMITED, authLevel, restrictName, logClient, resource,
				logAction, logInfo, extraLog, resourceKnown, params.ip);
		}

		// Looks up the account only when no token is given and an accessKey is present. With a
		// token, account stays null until the plug-in step builds one.
		AuthAccount account = null;
		if(isBlank(params.token) && !isBlank(params.accessKey)) {
			// 根据accessKey查询账号
			account = base.keyRelationCenter.getAccount(params.source, params.accessKey);
		}
		// appName falls back to uid, then to the looked-up account's app name. When it stays
		// blank, the owner, black-list, white-list and role checks are skipped, and a resource
		// with grants or owners fails with an accessKey code.
		String appName = params.appName;
		if (isBlank(appName)) {
			appName = params.uid;
			if(isBlank(appName) && account != null) {
				appName = account.getAppName();
			}
		}

		if(!isBlank(appName)) {
			// Owner拥有全部权限
			if (base.resourceOwnerCenter.isOwner(appName, owners)) {
				return this.getPassResult(SpasAuthorityCode.PASS_OWNER, restrictName, logClient, resource, logAction,
					logInfo, extraLog, resourceKnown);
			}

			//黑名单
			if (base.resourceOwnerCenter.isInBlackList(appName, owners)) {
				return this.getFailResult(SpasAuthorityCode.FAIL_BLACK_LIST, authLevel, restrictName, logClient, resource,
						logAction, logInfo, extraLog, resourceKnown, null);
			}
		}

		//第三方验证
		if(!authServices.isEmpty()) {
			// Request values fill only the fields that the looked-up account left null, or the
			// flags it left false. Values from the key lookup therefore win over values from the
			// request.
			if(account == null) {
				account = new AuthAccount();
				account.setSource(params.source);
			}
			if(account.getAccessKey() == null) {
				account.setAccessKey(params.accessKey);
			}
			if(account.getAppName() == null) {
				account.setAppName(params.appName);
			}
			if(account.getUid() == null) {
				account.setUid(params.uid);
			}
			if(account.getParentUid() == null) {
				account.setParentUid(params.parentUid);
			}
			if(account.getToken() == null) {
				account.setToken(params.token);
			}
			if(account.getIp() == null) {
				account.setIp(params.ip);
			}
			if(account.getBucId() == null) {
				account.setBucId(params.bucId);
			}
			if(!account.isMfaChecked()) {
				account.setMfaChecked(params.mfaChecked);
			}
			if(!account.isSecureTransport()) {
				account.setSecureTransport(params.secureTransport);
			}

			// 尝试允许
			if(!isBlank(params.owner)) {
				owners.add(params.owner);
			}
			// When the resource has no owners, null is added so that each service is still asked
			// once, for the global policy.
			if(owners.isEmpty()) {
				//null代表全局策略
				owners.add(null);
			}
			// auth allow或deny
			Set<String> denyActions = new HashSet<String>();
			Set<String> denyServices = new HashSet<String>();
			// Every service is asked about each action for every owner. A DENY from any pair marks
			// that action denied and jumps to the next action, even if an ALLOW was seen earlier.
			// The first action that ends with an ALLOW and no DENY passes the whole request. For
			// example, if service A denies read but allows write, read is denied, write is
			// allowed, and the request passes.
			actionLoop:
			for(String action : actions) {
				boolean allowed = false;
				for(AuthService service : authServices) {
					for(String ownerId : owners) {
						AuthResult result = service.checkPermission(resource, action, ownerId, account);
						if(result == AuthResult.ALLOW) {
							allowed = true;
						} else if(result == AuthResult.DENY) {
							denyActions.add(action);
							denyServices.add(service.getClass().getSimpleName());
							// 显式拒绝，跳过该操作
							continue actionLoop;
						}
					}
				}
				if(allowed) {
					return this.getPassResult(SpasAuthorityCode.PASS_AUTHORIZED, restrictName, logClient, resource,
						logAction, logInfo, extraLog, resourceKnown);
				}
			}
			// 尝试拒绝
			actions.removeAll(denyActions);
			// The check fails here only when every action was denied, and the message names the
			// denying services joined by commas. Actions with no verdict remain and continue to
			// later checks. After that, the null placeholder is removed, but an owner added from
			// params.owner stays in the set.
			if(actions.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				for(String denyService : denyServices) {
					if(sb.length() > 0) {
						sb.append(",");
					}
					sb.append(denyService);
				}
				return this.getFailResult(SpasAuthorityCode.FAIL_EXPLICIT_DENY,authLevel, restrictName, logClient, resource,
					logAction, logInfo, extraLog, resourceKnown, sb.toString());
			}
			// 移除全局策略占位
			owners.remove(null);
		}

		// 应用白名单IP验证
		if(!isBlank(params.ip) && base.ipAccessCenter.isIpInWhiteList(resource, params.ip)) {
			// The IP white list is consulted only for a non-blank IP.
			return this.getPassResult(SpasAuthorityCode.PASS_IP_WHITE, restrictName, logClient, resource, logAction,
				logInfo, extraLog, resourceKnown);
		}
		// 白名单
		if (!isBlank(appName)) {
			//应用白名单
			if (base.resourceOwnerCenter.isInWhiteList(appName, owners)) {
				return this.getPassResult(SpasAuthorityCode.PASS_WHITE_LIST, restrictName, logClient, resource, logAction,
					logInfo, extraLog, resourceKnown);
			} else if (base.roleCenter.checkRoleAuthority(appName, resource, actions, owners)) {
				// The role check receives the actions that remain after plug-in denials have been
				// removed.
				return this.getPassResult(SpasAuthorityCode.PASS_AUTHORIZED, restrictName, logClient, resource,
					logAction, logInfo, extraLog, resourceKnown);
			}
		}

		// 权限策略
		if(appActMap != null && !appActMap.isEmpty()) {
			// Applies when the resource has grants. A blank appName fails with
			// BADPARAM_ACCESSKEY_EMPTY when no accessKey was sent, and with FAIL_ACCESSKEY_UNKNOWN
			// otherwise.
			if(isBlank(appName)) {
			    SpasAuthorityCode code = (isBlank(params.accessKey) ? SpasAuthorityCode.BADPARAM_ACCESSKEY_EMPTY : SpasAuthorityCode.FAIL_ACCESSKEY_UNKNOWN);
				return this.getFailResult(code, authLevel, restrictName, logClient, resource, logAction, logInfo,
					extraLog, resourceKnown, null);
			} else {
				for(Map.Entry<AuthClient, Set<String>> entry : appActMap.entrySet()) {
					if(this.isAuthClient(entry.getKey(), appName)) {
						Set<String> actSet = entry.getValue();
						if(actSet != null && !actSet.isEmpty()) {
							for(String action : actions) {
								// An action passes when it is listed, or when "*" is present
								// without "-action". For example, {"*","-delete"} allows "read"
								// but not "delete". One allowed action for one matching client is
								// enough.
								if(actSet.contains(action) || (actSet.contains("*") && !actSet.contains("-"+action))) {
									return this.getPassResult(SpasAuthorityCode.PASS_AUTHORIZED, restrictName, logClient, resource,
										logAction, logInfo, extraLog, resourceKnown);
								}
							}
						}
					}
				}

				// The resource has grants but none match, so the check fails here without reaching
				// the owner or global-policy steps.
				return this.getFailResult(SpasAuthorityCode.FAIL_UNAUTHORIZED, authLevel, restrictName, logClient, resource,
					logAction, logInfo, extraLog, resourceKnown, null);
			}
		}
		// 如果有owner则拒绝
		if(!owners.isEmpty()) {
		    // A resource with owners but no grants fails, and the failure code is chosen the same
		    // way as for a blank appName above.
		    SpasAuthorityCode code = isBlank(appName) ?
                    (isBlank(params.accessKey) ? SpasAuthorityCode.BADPARAM_ACCESSKEY_EMPTY : SpasAuthorityCode.FAIL_ACCESSKEY_UNKNOWN)
                    : SpasAuthorityCode.FAIL_UNAUTHORIZED;
			return this.getFailResult(code, authLevel, restrictName, logClient, resource, logAction, logInfo,
				extraLog, resourceKnown, null);
		}
		// 全局策略
		for(String action : actions) {
			// Reached only for resources with neither grants nor owners. The request passes when
			// the global policy of any requested action is POLICY_PASS, and otherwise fails with
			// FAIL_RESOURCE_UNKNOWN.
			int policy = base.optionCenter.getPolicy(action);
			// 未登记的映射资源根据策略控制
			if (policy == Constants.POLICY_PASS) {
				return this.getPassResult(SpasAuthorityCode.PASS_RESOURCE_UNRESTRICTED, restrictName, logClient,
					resource, logAction, logInfo, extraLog, resourceKnown);
			}
		}
		// 未登记的映射资源根据策略控制
		return this.getFailResult(SpasAuthorityCode.FAIL_RESOURCE_UNKNOWN, authLevel, restrictName, logClient, resource,
			logAction, logInfo, extraLog, resourceKnown, null);
	}

	/**
	 * An exact name match wins first. Otherwise the client's type selects a groupUserCenter check
	 * on the group name, the app and the privilege, and an unknown type fails.
	 */
	private boolean isAuthClient(AuthClient group, String appName) {
		if(appName.equals(group.getName())) {
			return true;
		}
		switch(group.getType()) {
		case AuthClient.TYPE_NO_ROLE:
			return base.groupUserCenter.isMember(group.getName(), appName);
		case AuthClient.TYPE_ROLE_MATCH:
			return base.groupUserCenter.matchPrivilege(group.getName(), appName, group.getPrivilege());
		case AuthClient.TYPE_ROLE_PRECEDE:
			return base.groupUserCenter.precedePrivilege(group.getName(), appName, group.getPrivilege());
		default :
			return false;
		}
	}

	/**
	 * The accessKey parameter receives logClient. The code message is appended with "#", so
	 * logInfo "req42" becomes "req42#" followed by the message.
	 */
	private SpasAuthorityResult getPassResult(SpasAuthorityCode code, String restrictName, String accessKey,
			String resource, String action, String logInfo, String extraLog, boolean resourceKnown) {
		if(logInfo == null) {
			logInfo = code.getMessage();
		} else {
			logInfo += "#"+code.getMessage();
		}

		LogFilter.info(serverName, code.getCode(), restrictName, accessKey, resource, action, logInfo, extraLog, resourceKnown);
		return new SpasAuthorityResult(true, code);
	}

	/**
	 * Any errorMessage detail is appended to the code message after ":". Under the watch level,
	 * the result becomes true and the code becomes PASS_WARN_UNAUTHORIZED, yet it is still logged
	 * as a warning. This mode records denials without blocking them.
	 */
	private SpasAuthorityResult getFailResult(SpasAuthorityCode code, int authLevel, String restrictName,
			String accessKey, String resource, String action, String logInfo, String extraLog, boolean resourceKnown,
			String errorMessage) {
		boolean result = false;
		if(errorMessage == null) {
			errorMessage = code.getMessage();
		} else {
			errorMessage = code.getMessage()+":"+errorMessage;
		}

		if(authLevel == Constants.AUTHLEVEL_WATCH) {
			result = true;
			code = SpasAuthorityCode.PASS_WARN_UNAUTHORIZED;
		}
		if(logInfo==null){
			logInfo = errorMessage;
		}else{
			logInfo += "#" + errorMessage;
		}
		LogFilter.warn(serverName, code.getCode(), restrictName, accessKey, resource, action, logInfo, extraLog, resourceKnown);

		return new SpasAuthorityResult(result, code);
	}

    private ManagerListener authorityPageNumListener = new ManagerListenerAdapter() {
		public void receiveConfigInfo(String pageNumInfo) {
			// An empty count is ignored and the grants already loaded are kept. Parse and load
			// errors are logged, not thrown.
			if(pageNumInfo == null || pageNumInfo.trim().length() == 0) {
				SpasLogger.warn(SpasLogCode.SPAS0079, serverName, "SPAS authority page num is empty");
				return;
			}
			try {
				int num = Integer.parseInt(pageNumInfo.trim());
				loadAuthority(num);
			} catch (Exception e) {
				SpasLogger.error(SpasLogCode.SPAS0052, serverName, "SPAS authority page num parse error!", e);
			}
		}
    };

    private ManagerListener whiteActionsListener = new ManagerListenerAdapter() {
		public void receiveConfigInfo(String configInfo) {
			// An empty config clears the map. A malformed config is logged and the previous map is
			// kept.
			if(configInfo == null || configInfo.trim().length() == 0) {
				whiteActions.clear();
				SpasLogger.info(serverName, "SPAS white action map is empty");
				return;
			}
			try {
				//同步最新白名单操作
				whiteActions = JSONObject.parseObject(configInfo, new TypeReference<ConcurrentHashMap<String, Set<String>>>() {});
			} catch (Exception e) {
				SpasLogger.error(SpasLogCode.SPAS0106, serverName, "SPAS white action map parse error!", e);
			}
		}
    };

    /**
     * The lock makes reading and updating pageNum one step. For example, with pageNum 2 and num 5,
     * pages 3 to 5 are fetched.
     */
    private synchronized void loadAuthority(int num) throws IOException {
    	if(pageNum >= num) {
    		return;
    	}

		try {
			// pageNum advances to num even when the load throws, so those pages are not requested
			// again unless a later count is higher.
			loadAuthorityPages(pageNum + 1, num);
		} catch (Exception e) {
			SpasLogger.error(SpasLogCode.SPAS0049, serverName, "SPAS authority pages load error!", e);
		}
		// 重置page num
		pageNum = num;
	}

	private synchronized void loadAuthorityPages(int startPage, int endPage) throws IOException {
		// 批量获取keys
		List<String> dataIds = new ArrayList<String>();
		// For example, startPage 3 and endPage 4 give prefix + "3" and prefix + "4".
		for(int i = startPage; i <= endPage; i++) {
			dataIds.add(pageDataIdPrefix + i);
		}
		String group = "spas_info";
		BatchHttpResult<ConfigInfoEx> response = diamond.batchGetConfigWithCache(dataIds, group,
			Constants.DIAMOND_BATCH_TIME_OUT);

		// 添加监听器
		for(String dataId : dataIds) {
			// Listeners are added before the response is checked, so pages whose batch fetch
			// failed still receive later updates through authorityPageListener.
			List<ManagerListener> listeners = diamond.getListeners(dataId, group);
			if(listeners == null || listeners.isEmpty()) {
				diamond.addListeners(dataId, group, Arrays.asList(authorityPageListener));
				saveDataId(dataId, group);
			}
		}

		// On a failed batch, no items are loaded, yet loadAuthority still records the new page
		// count.
		if (!response.isSuccess() || response.getResult() == null) {
			return;
		}
		
		List<String> allAuthItems = new ArrayList<String>();
		// 获取权限信息
		for(ConfigInfoEx configInfo : response.getResult()) {
			String dataId = configInfo.getDataId();
			String pageInfo = configInfo.getContent();
			if(pageInfo == null || pageInfo.trim().length() == 0) {
				continue;
			}
			List<String> pageAuthItems = JSONArray.parseArray(pageInfo, String.class);
			if(pageAuthItems != null && !pageAuthItems.isEmpty()) {
				// Only non-empty pages are recorded, and that record is what the page listener
				// compares against on the next update.
				this.pageInfo.put(dataId, pageAuthItems);
				allAuthItems.addAll(pageAuthItems);
			}

		}
		// 加载权限项
		try {
			// Items from every page load in one call. Errors here are logged, so the page count
			// still advances.
			loadAuthorityItems(allAuthItems);
		} catch (Exception e) {
			SpasLogger.error(SpasLogCode.SPAS0050, serverName, "SPAS authority items load error!", e);
		}
	}

	private SharedManagerListenerAdapter authorityPageListener = new SharedManagerListenerAdapter() {
		public void innerReceive(String dataId, String group, String configInfo) {
			// Null content, meaning a removed page, is only logged. Its grants and its pageInfo
			// entry stay in place.
			if(configInfo == null) {
				SpasLogger.info(serverName, "SPAS authority page " + dataId + " removed");
				return;
			}
			try {
				List<String> authorityItemList = JSONArray.parseArray(configInfo, String.class);
				// 同步权限信息
				List<String> oldList = pageInfo.get(dataId);
				if(oldList != null) {
					for(String oldSignature : oldList) {
						// Each resource that the page listed before but no longer lists loses its
						// listeners and its grants. When parsing yields null, every old resource
						// is removed.
						if(authorityItemList != null && authorityItemList.contains(oldSignature)) {
							continue;
						}
						// remove authority item
						removeAuthorityItem(oldSignature);
					}
				}
				if(authorityItemList != null) {
					pageInfo.put(dataId, authorityItemList);
					// Every listed resource is then re-read one by one, and a failure on one is
					// logged without stopping the rest.
					for(String resource : authorityItemList) {
						try {
							loadAuthorityItem(resource);
						} catch (Exception e) {
							SpasLogger.error(SpasLogCode.SPAS0050, serverName, "SPAS authority item " + resource
								+ " load error!", e);
						}
					}
				} else {
					pageInfo.remove(dataId);
				}
			} catch (Exception e) {
				SpasLogger.error(SpasLogCode.SPAS0049, serverName, "SPAS authority page " + dataId + " load error!", e);
			}
		}
	};

	private SharedManagerListenerAdapter authorityItemListener = new SharedManagerListenerAdapter() {
		public void innerReceive(String dataId, String group, String configInfo) {
			// dataId is the resource key. New content replaces that resource's grants as a whole,
			// and null content is only logged.
			if (configInfo == null) {
				SpasLogger.info(serverName, "SPAS authority item " + dataId + " is removed");
				return;
			}
			try {
				Map<String, Set<String>> appActMap = JSONObject.parseObject(configInfo,
					new TypeReference<ConcurrentHashMap<String, Set<String>>>() {
					});
				// 添加权限项
				addResourceApps(dataId, appActMap);
			} catch (Exception e) {
				SpasLogger.error(SpasLogCode.SPAS0051, serverName, "SPAS authority item " + dataId + " parse error!", e);
			}
		}
	};

	private void loadAuthorityItems(List<String> resources) throws IOException {
		// Fetches in batches of DIAMOND_CONFIG_BATCH. For example, 250 resources with a batch size
		// of 100 give sublists [0,100), [100,200) and [200,250). A failed batch is skipped, but
		// its resources still get listeners.
		int batch = Constants.DIAMOND_CONFIG_BATCH;
		List<ConfigInfoEx> allAuthItem = new ArrayList<ConfigInfoEx>();

		for(int from = 0; from < resources.size(); from += batch) {
			int to = from + batch;
			if(to > resources.size()) {
				to = resources.size();
			}
			BatchHttpResult<ConfigInfoEx> response = diamond.batchGetConfigWithCache(resources.subList(from, to),
				authInfoGroup, Constants.DIAMOND_BATCH_TIME_OUT);
			if(response.isSuccess() && response.getResult() != null) {
				allAuthItem.addAll(response.getResult());
			}
		}
		// 添加监听器
		for(String resource : resources) {
			List<ManagerListener> listeners = diamond.getListeners(resource, authInfoGroup);
			if(listeners == null || listeners.isEmpty()) {
				diamond.addListeners(resource, authInfoGroup, Arrays.asList(authorityItemListener));
				saveDataId(resource, authInfoGroup);
			}
		}
		
		// 解析权限项
		for (ConfigInfoEx configInfo : allAuthItem) {
			String resource = configInfo.getDataId();
			String authInfo = configInfo.getContent();
			if(authInfo == null || authInfo.trim().length() == 0) {
				continue;
			}
			Map<String, Set<String>> appActMap = JSONObject.parseObject(authInfo,
				new TypeReference<ConcurrentHashMap<String, Set<String>>>() {
				});
			// 添加权限项
			addResourceApps(resource, appActMap);
		}
	}

	private void loadAuthorityItem(String resource) throws IOException {
		// Reads one resource directly. Empty content returns after the listener is in place,
		// leaving any earlier grants for that resource untouched.
		String accessKeyInfo = diamond.getConfig(resource, authInfoGroup, Constants.DIAMOND_TIME_OUT);
		List<ManagerListener> listeners = diamond.getListeners(resource, authInfoGroup);
		if (listeners == null || listeners.isEmpty()) {
			diamond.addListeners(resource, authInfoGroup, Arrays.asList(authorityItemListener));
			saveDataId(resource, authInfoGroup);
		}
		if (accessKeyInfo == null || accessKeyInfo.trim().length() == 0) {
			return;
		}
		Map<String, Set<String>> appActMap = JSONObject.parseObject(accessKeyInfo,
			new TypeReference<ConcurrentHashMap<String, Set<String>>>() {
			});
		// 添加权限项
		addResourceApps(resource, appActMap);
	}

	/**
	 * Removes every listener on the resource, not just authorityItemListener, then drops the saved
	 * dataId and the grants.
	 */
	private void removeAuthorityItem(String resource) throws IOException {
		List<ManagerListener> listeners = diamond.getListeners(resource, authInfoGroup);
		if (listeners != null) {
			for (ManagerListener listener : listeners) {
				diamond.removeListener(resource, authInfoGroup, listener);
			}
			removeDataId(resource, authInfoGroup);
		}
		removeResourceApps(resource);
	}

	/**
	 * Each client-name key becomes an AuthClient. The new map replaces any earlier entry for the
	 * same resource or pattern. Routing by isPattern here must match removeResourceApps, or a
	 * removal would miss its entry.
	 */
	private void addResourceApps(String resource, Map<String, Set<String>> appActMap) {
		Map<AuthClient, Set<String>> clientActMap = new HashMap<AuthClient, Set<String>>();
		for (Map.Entry<String, Set<String>> entry : appActMap.entrySet()) {
			AuthClient client = new AuthClient(entry.getKey());
			clientActMap.put(client, entry.getValue());
		}

		ResourcePattern pattern = new ResourcePattern(resource);
		if (pattern.isPattern()) {
			this.patternAuthorities.put(pattern, clientActMap);
		} else {
			this.authorities.put(resource, clientActMap);
		}
	}

	private void removeResourceApps(String resource) {
		ResourcePattern pattern = new ResourcePattern(resource);
		if (pattern.isPattern()) {
			patternAuthorities.remove(pattern);
		} else {
			authorities.remove(resource);
		}
	}

	private Map<AuthClient, Set<String>> getResourceApps(String resource) {
		// With no patterns, the stored map itself is returned. Otherwise a new map is built: the
		// exact entry first, then each matching pattern merged in, in iteration order.
		if (resource == null) {
			return null;
		}
		if (patternAuthorities.isEmpty()) {
			return authorities.get(resource);
		}
		Map<AuthClient, Set<String>> target = new HashMap<AuthClient, Set<String>>();
		// 精确匹配的优先
		mergeAppActMap(target, authorities.get(resource));

		for (Map.Entry<ResourcePattern, Map<AuthClient, Set<String>>> entry : patternAuthorities
				.entrySet()) {
			if (entry.getKey().match(resource)) {
				mergeAppActMap(target, entry.getValue());
			}
		}
		return target;
	}

	private void mergeAppActMap(Map<AuthClient, Set<String>> target, Map<AuthClient, Set<String>> source) {
		// A null or empty source adds nothing.
		if(source == null || source.isEmpty()) {
			return;
		}
		// putAll lets the result share the source's action sets. On a client clash, a copy is
		// merged instead, so the stored sets stay unchanged.
		if(target.isEmpty()) {
			target.putAll(source);
		} else {
			for(Map.Entry<AuthClient, Set<String>> entry : source.entrySet()) {
				Set<String> actSet = target.get(entry.getKey());
				if(actSet == null) {
					target.put(entry.getKey(), entry.getValue());
				} else {
					Set<String> targetSet = new HashSet<String>(actSet);
					mergeActSet(targetSet, entry.getValue());
					target.put(entry.getKey(), targetSet);
				}
			}
		}
	}

	/**
	 * Merges action sets where "*" means every action. {"read"} plus {"write"} gives both. {"*"}
	 * alone absorbs anything, and any set plus {"*"} gives {"*"}. When both sets have "*", only
	 * shared exclusions survive, so {"*","-a","-b"} plus {"*","-b"} gives {"*","-b"}. An explicit
	 * grant cancels its exclusion, so {"*","-a","-b"} plus {"a"} gives {"*","-b"}, and {"a"} plus
	 * {"*","-a","-c"} gives {"*","-c"}.
	 */
	private void mergeActSet(Set<String> target, Set<String> source) {
		boolean targetAll = target.contains("*");
		boolean sourceAll = source.contains("*");
		if (!targetAll && !sourceAll) {
			target.addAll(source);
		} else if (targetAll && target.size() == 1) {
			return;
		} else if (sourceAll && source.size() == 1) {
			target.clear();
			target.add("*");
		} else if (targetAll && sourceAll) {
			target.retainAll(source);
		} else if (targetAll) {
			Set<String> offset = new HashSet<String>();
			for (String act : source) {
				offset.add("-" + act);
			}
			target.removeAll(offset);
		} else {
			Set<String> offset = new HashSet<String>();
			for (String act : target) {
				offset.add("-" + act);
			}
			target.clear();
			target.addAll(source);
			target.removeAll(offset);
		}
	}

	/**
	 * Only null or zero-length counts as blank. A string of spaces does not.
	 */
	private boolean isBlank(String s) {
		return s == null || s.isEmpty();
	}
}
