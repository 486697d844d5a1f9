/*
 * Answers whether an access key may perform an action on a resource, using authorization rules
 * held in the Diamond configuration service and cached in memory. init reads a page count for the
 * server and loads each page, which is a JSON array of resource names. It then loads each
 * resource's JSON map of app name to allowed actions. A listener is registered at every level so
 * later edits flow back into the same caches. Resources that ResourcePattern marks as patterns are
 * cached apart from exact names and merged in at check time, and checkAuthorityImplement walks
 * ordered switches, parameter checks, owner lists and then the cached grants.
 */
package com.taobao.spas.sdk.svcbase.conf;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.taobao.diamond.client.impl.DiamondEnv;
import com.taobao.diamond.manager.ManagerListener;
import com.taobao.diamond.manager.ManagerListenerAdapter;
import com.taobao.diamond.manager.SharedManagerListenerAdapter;
import com.taobao.spas.sdk.common.log.SpasLogger;
import com.taobao.spas.sdk.common.service.SpasAuthorityCode;
import com.taobao.spas.sdk.common.service.SpasAuthorityResult;
import com.taobao.spas.sdk.svcbase.Constants;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class AuthorityConfigCenter {

    /**
     * Created eagerly. The constructor is private, so callers go through getInstance, and grants
     * stay empty until init has run.
     */
    private static AuthorityConfigCenter instance = new AuthorityConfigCenter();

    private DiamondEnv diamond = null;

    /**
     * Maps an exact resource name to a map of app or group name to allowed actions. An action set
     * may hold "*" for all actions and "-x" entries that deny x under that "*".
     */
    private Map<String, Map<String, Set<String>>> authorities = new ConcurrentHashMap<String, Map<String, Set<String>>>();

    /**
     * Same shape as authorities, but keyed by resources that ResourcePattern reports as patterns.
     * Every entry whose key matches a checked resource is merged in by getResourceApps.
     */
    private Map<ResourcePattern, Map<String, Set<String>>> patternAuthorities = new ConcurrentHashMap<ResourcePattern, Map<String, Set<String>>>();

    /**
     * Maps a page dataId to the resource names it listed when last loaded, so the page listener
     * can tell which items were dropped from a page.
     */
    private Map<String, List<String>> pageInfo = new ConcurrentHashMap<String, List<String>>();

    /**
     * Highest page index loaded so far. loadAuthority only loads pages above it, so a page count
     * that shrinks loads nothing and leaves earlier pages cached.
     */
    private volatile int pageNum = 0;

    private volatile String pageNumDataId;

    private volatile String pageDataIdPrefix;

    private volatile String authInfoGroup;

    /**
     * Set only at the end of init, so an init that throws part way leaves it false and can be run
     * again.
     */
    private volatile boolean inited = false;

    /**
     * One instance serves every resource item config. A changed item replaces that resource's
     * grants wholesale, while a removed item (null content) is only logged, so its last grants
     * stay cached.
     */
    private SharedManagerListenerAdapter authorityItemListener = new SharedManagerListenerAdapter() {
        @Override
        public void innerReceive(String dataId, String group, String configInfo) {
            if (configInfo == null) {
                SpasLogger.info("spas authority item " + dataId + " is removed");
                return;
            }

            try {
                Map<String, Set<String>> appActMap = JSONObject.parseObject(configInfo,
                        new TypeReference<ConcurrentHashMap<String, Set<String>>>() {
                        }, new Feature[0]);
                addResourceApps(dataId, appActMap);
            } catch (Exception e) {
                SpasLogger.error("spas authority item " + dataId + " format error!", e);
            }
        }
    };

    /**
     * On a changed page, items the old list had but the new one lacks lose their listeners and
     * cached grants, and then every listed item is fetched again. A deleted page (null content) is
     * only logged.
     */
    private SharedManagerListenerAdapter authorityPageListener = new SharedManagerListenerAdapter() {
        @Override
        public void innerReceive(String dataId, String group, String configInfo) {
            if (configInfo == null) {
                SpasLogger.warn("spas authority page " + dataId + " is removed!");
                return;
            }

            try {
                List<String> authorityItemList = JSONArray.parseArray(configInfo, String.class);
                List<String> oldList = pageInfo.get(dataId);
                if (oldList != null) {
                    for (String oldSignature : oldList) {
                        // A null parse result counts as an empty page, so every old item is
                        // removed.
                        if (authorityItemList == null || !authorityItemList.contains(oldSignature)) {
                            removeAuthorityItem(oldSignature);
                        }
                    }
                }
                if (authorityItemList != null) {
                    pageInfo.put(dataId, authorityItemList);
                    for (String resource : authorityItemList) {
                        // Each item has its own try, so one bad item does not stop the rest of the
                        // page from loading.
                        try {
                            loadAuthorityItem(resource);
                        } catch (Exception e) {
                            SpasLogger.error("spas authority item " + resource + "error!", e);
                        }
                    }
                } else {
                    pageInfo.remove(dataId);
                }
            } catch (Exception e) {
                SpasLogger.error("spas authority page " + dataId + " error!", e);
            }
        }
    };

    /**
     * Reacts to a new page count by loading only the pages above pageNum. A blank or non-numeric
     * count is logged and ignored.
     */
    private ManagerListener authorityPageNumListener = new ManagerListenerAdapter() {
        @Override
        public void receiveConfigInfo(String pageNumInfo) {
            if (pageNumInfo == null || pageNumInfo.trim().length() == 0) {
                SpasLogger.warn("spas authority page num is empty!");
                return;
            }

            try {
                int num = Integer.parseInt(pageNumInfo.trim());
                loadAuthority(num);
            } catch (Exception e) {
                SpasLogger.error("spas authorityPageNumListener error!", e);
            }
        }
    };

    private AuthorityConfigCenter() {
    }

    public static AuthorityConfigCenter getInstance() {
        return instance;
    }

    /**
     * Synchronized together with the inited flag, so repeated or concurrent calls set up the
     * names, listeners and pages only once. An unparsable page count throws NumberFormatException
     * and leaves inited false.
     */
    public synchronized void init(String serverName) throws IOException {
        if (inited) {
            return;
        }
        this.diamond = DiamondFactory.getDiamond();

        // For server "order", the item group is "spas_authority_order", the count lives at
        // "authority_order_page_num" and page 3 at "authority_order_page_3"; count and pages sit
        // in group "spas_info".
        this.authInfoGroup = "spas_authority_" + serverName;
        this.pageNumDataId = "authority_" + serverName + "_page_num";
        this.pageDataIdPrefix = "authority_" + serverName + "_page_";

        String pageNumInfo = this.diamond.getConfig(this.pageNumDataId, "spas_info", Constants.DIAMOND_TIME_OUT);
        List<ManagerListener> listeners = this.diamond.getListeners(this.pageNumDataId, "spas_info");
        // The listener is added only when none is registered yet, so callbacks do not stack up.
        if (listeners == null || listeners.isEmpty()) {
            this.diamond.addListeners(this.pageNumDataId, "spas_info",
                    Arrays.asList(new ManagerListener[] { this.authorityPageNumListener }));
        }

        if (pageNumInfo == null || pageNumInfo.trim().length() == 0) {
            SpasLogger.warn(pageNumDataId + " is empty!");
        } else {
            int num = Integer.parseInt(pageNumInfo.trim());
            loadAuthority(num);
            this.pageNum = num;
        }

        this.inited = true;
        SpasLogger.info("spas authority inited!");
    }

    public boolean checkAuthority(String accessKey, String resource, String action, String restrictName, String version,
            String logInfo, String extraLog) {
        return checkAuthorityDetail(accessKey, resource, action, restrictName, version, logInfo, extraLog).getResult();
    }

    public SpasAuthorityResult checkAuthorityDetail(String accessKey, String resource, String action,
            String restrictName, String version, String logInfo, String extraLog) {
        // The flag is read once, so the start and end of a single measurement agree even if
        // statistics are switched mid-check.
        boolean doStatistic = StatisticCenter.isEnabled();
        long startNS = 0;
        if (doStatistic) {
            startNS = System.nanoTime();
        }

        SpasAuthorityResult res = checkAuthorityImplement(accessKey, resource, action, restrictName, version, logInfo,
                extraLog);

        if (doStatistic) {
            long endNS = System.nanoTime();
            StatisticCenter.countCheckAuthority(endNS - startNS);
        }

        return res;
    }

    /**
     * Decisions are taken in a fixed order and the first match wins: global restrict switch,
     * per-resource level, null or blank parameters, owner, black list, white list, then the cached
     * grants.
     */
    private SpasAuthorityResult checkAuthorityImplement(String accessKey, String resource, String action,
            String restrictName, String version, String logInfo, String extraLog) {
        // restrict switch
        if (AuthorityLevelCenter.getAuthLevel() == Constants.AUTHLEVEL_LIMITED
                && !RestrictListCenter.getInstance().isRestricted(restrictName)) {
            // appName unrestricted
            return getPassResult(SpasAuthorityCode.PASS_APPNAME_UNRESTRICTED, restrictName, accessKey, resource, action,
                    logInfo, extraLog);
        }

        // resource switch
        int authLevel = AuthorityLevelCenter.getAuthLevel(resource);
        // A resource level of 1 or lower turns authorization off. Level 2 is handled in
        // getFailResult as warn-only, and higher levels let failures stand.
        if (authLevel <= 1) {
            return getPassResult(SpasAuthorityCode.PASS_AUTHORIZATION_OFF, restrictName, accessKey, resource, action,
                    logInfo, extraLog);
        }

        // check access key
        if (accessKey == null) {
            return getFailResult(SpasAuthorityCode.BADPARAM_ACCESSKEY_NULL, authLevel, restrictName, accessKey, resource,
                    action, logInfo, extraLog);
        }
        if (accessKey.trim().isEmpty()) {
            return getFailResult(SpasAuthorityCode.BADPARAM_ACCESSKEY_EMPTY, authLevel, restrictName, accessKey,
                    resource, action, logInfo, extraLog);
        }

        // check resource
        if (resource == null) {
            return getFailResult(SpasAuthorityCode.BADPARAM_RESOURCE_NULL, authLevel, restrictName, accessKey, resource,
                    action, logInfo, extraLog);
        }
        if (resource.trim().isEmpty()) {
            return getFailResult(SpasAuthorityCode.BADPARAM_RESOURCE_EMPTY, authLevel, restrictName, accessKey,
                    resource, action, logInfo, extraLog);
        }

        // check action
        if (action == null) {
            return getFailResult(SpasAuthorityCode.BADPARAM_ACTION_NULL, authLevel, restrictName, accessKey, resource, action, logInfo, extraLog);
        }
        if (action.trim().isEmpty()) {
            return getFailResult(SpasAuthorityCode.BADPARAM_ACTION_EMPTY, authLevel, restrictName, accessKey, resource,
                    action, logInfo, extraLog);
        }

        // appName is null for a key that maps to no app. The owner and list checks are then
        // skipped, but the grants are still consulted below.
        String appName = AccessKeySecretKeyCenter.getAppName(accessKey);
        Set<String> owners = ResourceOwnerCenter.getOwners(resource);

        // owner
        if (appName != null) {
            if (ResourceOwnerCenter.isOwner(appName, owners)) {
                return getPassResult(SpasAuthorityCode.PASS_OWNER, restrictName, accessKey, resource, action, logInfo,
                        extraLog);
            }

            // blackList
            if (ResourceOwnerCenter.inBlackList(appName, owners)) {
                return getFailResult(SpasAuthorityCode.FAIL_BLACK_LIST, authLevel, restrictName, accessKey, resource,
                        action, logInfo, extraLog);
            }

            // whiteList
            if (ResourceOwnerCenter.inWhiteList(appName, owners)) {
                return getPassResult(SpasAuthorityCode.PASS_WHITE_LIST, restrictName, accessKey, resource, action,
                        logInfo, extraLog);
            }
        }

        Map<String, Set<String>> appActMap = getResourceApps(resource);

        // If the resource has no grants and no owners, the action's policy decides: 0 passes as
        // unrestricted, and any other value fails as unknown. If it has owners but no grants,
        // every non-owner is unauthorized.
        if (appActMap == null || appActMap.isEmpty()) {
            if (owners.isEmpty()) {
                if (AuthorityLevelCenter.getPolicy(action) == 0) {
                    return getPassResult(SpasAuthorityCode.PASS_RESOURCE_UNRESTRICTED, restrictName, accessKey, resource,
                            action, logInfo, extraLog);
                } else {
                    return getFailResult(SpasAuthorityCode.FAIL_RESOURCE_UNKNOWN, authLevel, restrictName, accessKey,
                            resource, action, logInfo, extraLog);
                }
            } else {
                return getFailResult(SpasAuthorityCode.FAIL_UNAUTHORIZED, authLevel, restrictName, accessKey, resource,
                        action, logInfo, extraLog);
            }
        } else {
            if (appName == null) {
                return getFailResult(SpasAuthorityCode.FAIL_ACCESSKEY_UNKNOWN, authLevel, restrictName, accessKey,
                        resource, action, logInfo, extraLog);
            }

            // check authorization
            for (Map.Entry<String, Set<String>> entry : appActMap.entrySet()) {
                // A grant applies when its key is the caller's app or a group the app belongs to.
                // When one applies but lacks the action, the loop goes on to the other entries.
                if (appName.equals(entry.getKey()) || GroupUserCenter.isMember(entry.getKey(), appName)) {
                    Set<String> actSet = entry.getValue();
                    // For example, a grant set {"*", "-delete"} passes "read" but not "delete",
                    // while {"delete"} passes only "delete".
                    if (actSet != null
                            && (actSet.contains(action) || (actSet.contains("*") && !actSet.contains("-" + action)))) {
                        return getPassResult(SpasAuthorityCode.PASS_AUTHORIZED, restrictName, accessKey, resource, action,
                                logInfo, extraLog);
                    }
                }
            }
        }

        return getFailResult(SpasAuthorityCode.FAIL_UNAUTHORIZED, authLevel, restrictName, accessKey, resource, action,
                logInfo, extraLog);
    }

    private SpasAuthorityResult getPassResult(SpasAuthorityCode code, String restrictName, String accessKey,
            String resource, String action, String logInfo, String extraLog) {
        LogFilter.info(code.getCode(), restrictName, accessKey, resource, action, logInfo, extraLog);
        return new SpasAuthorityResult(true, code);
    }

    /**
     * At level 2, every failure is reported as PASS_WARN_UNAUTHORIZED with a true result, so
     * denials are logged without blocking. The replacement code is the one that gets logged.
     */
    private SpasAuthorityResult getFailResult(SpasAuthorityCode code, int authLevel, String restrictName,
            String accessKey, String resource, String action, String logInfo, String extraLog) {
        boolean result = false;
        if (authLevel == 2) {
            result = true;
            code = SpasAuthorityCode.PASS_WARN_UNAUTHORIZED;
        }

        LogFilter.warn(code.getCode(), restrictName, accessKey, resource, action, logInfo, extraLog);
        return new SpasAuthorityResult(result, code);
    }

    /**
     * Loads pages pageNum+1 through num in order. A failing page is logged and skipped, and
     * pageNum still advances past it, so later count changes start above it.
     */
    private synchronized void loadAuthority(int num) throws IOException {
        for (int i = this.pageNum + 1; i <= num; ++i) {
            try {
                loadAuthorityPage(i);
            } catch (Exception e) {
                SpasLogger.error("page" + i + "errors!", e);
            }
            this.pageNum = num;
        }
    }

    /**
     * The listener is added before the content is parsed, so edits to a page that is blank now are
     * still followed.
     */
    private synchronized void loadAuthorityPage(int pageIndex) throws IOException {
        String dataId = this.pageDataIdPrefix + pageIndex;
        String authorityPageInfo = this.diamond.getConfig(dataId, "spas_info", Constants.DIAMOND_TIME_OUT);
        List<ManagerListener> listeners = this.diamond.getListeners(dataId, "spas_info");
        if (listeners == null || listeners.isEmpty()) {
            this.diamond.addListeners(dataId, "spas_info", Arrays.asList(new SharedManagerListenerAdapter[] { this.authorityPageListener }));
        }

        if (authorityPageInfo != null && authorityPageInfo.trim().length() != 0) {
            List<String> authorityItemList = JSONArray.parseArray(authorityPageInfo, String.class);
            // A blank or empty page records nothing in pageInfo, so a later edit to it is treated
            // by the page listener as having no old items.
            if (authorityItemList != null && !authorityItemList.isEmpty()) {
                pageInfo.put(dataId, authorityItemList);
                for (String resource : authorityItemList) {
                    try {
                        loadAuthorityItem(resource);
                    } catch (Exception e) {
                        SpasLogger.error("spas authority item " + resource + "error!", e);
                    }
                }
            }
        }
    }

    /**
     * The resource name doubles as the dataId of its item config. Blank content leaves any cached
     * grants for it untouched.
     */
    private void loadAuthorityItem(String resource) throws IOException {
        String accessKeyInfo = this.diamond.getConfig(resource, this.authInfoGroup, Constants.DIAMOND_TIME_OUT);
        List<ManagerListener> listeners = this.diamond.getListeners(resource, this.authInfoGroup);
        if (listeners == null || listeners.isEmpty()) {
            this.diamond.addListeners(resource, this.authInfoGroup,
                    Arrays.asList(new SharedManagerListenerAdapter[] { this.authorityItemListener }));
        }

        if (accessKeyInfo != null && accessKeyInfo.trim().length() != 0) {
            Map<String, Set<String>> appActMap = JSONObject.parseObject(accessKeyInfo,
                    new TypeReference<ConcurrentHashMap<String, Set<String>>>() {
                    }, new Feature[0]);
            addResourceApps(resource, appActMap);
        }
    }

    /**
     * Drops every listener on the item's config, so later edits no longer reach the cache, and
     * then forgets its grants.
     */
    private void removeAuthorityItem(String resource) throws IOException {
        List<ManagerListener> listeners = this.diamond.getListeners(resource, this.authInfoGroup);
        if (listeners != null) {
            for (ManagerListener listener : listeners) {
                this.diamond.removeListener(resource, this.authInfoGroup, listener);
            }
        }

        removeResourceApps(resource);
    }

    /**
     * A later load of the same resource string replaces its earlier map.
     */
    private void addResourceApps(String resource, Map<String, Set<String>> appActMap) {
        ResourcePattern pattern = new ResourcePattern(resource);
        if (pattern.isPattern()) {
            this.patternAuthorities.put(pattern, appActMap);
        } else {
            this.authorities.put(resource, appActMap);
        }
    }

    /**
     * The key is built from the resource string just as in addResourceApps, so the entry is sought
     * in the same map it was stored in.
     */
    private void removeResourceApps(String resource) {
        ResourcePattern pattern = new ResourcePattern(resource);
        if (pattern.isPattern()) {
            this.patternAuthorities.remove(pattern);
        } else {
            this.authorities.remove(resource);
        }
    }

    /**
     * With no patterns cached, the exact map is returned as is and may be null. Otherwise a fresh
     * map is built from the exact grants plus every matching pattern's grants, so cached maps are
     * never changed by merging.
     */
    private Map<String, Set<String>> getResourceApps(String resource) {
        if (this.patternAuthorities.isEmpty()) {
            return this.authorities.get(resource);
        }

        Map<String, Set<String>> target = new HashMap<String, Set<String>>();
        mergeAppActMap(target, this.authorities.get(resource));

        for (Map.Entry<ResourcePattern, Map<String, Set<String>>> entry : this.patternAuthorities.entrySet()) {
            if (entry.getKey().match(resource)) {
                mergeAppActMap(target, entry.getValue());
            }
        }

        return target;
    }

    private void mergeAppActMap(Map<String, Set<String>> target, Map<String, Set<String>> source) {
        if (source == null || source.isEmpty()) {
            return;
        }

        if (target.isEmpty()) {
            target.putAll(source);
            return;
        } else {
            for (Map.Entry<String, Set<String>> entry : source.entrySet()) {
                Set<String> actSet = target.get(entry.getKey());
                if (actSet == null) {
                    target.put(entry.getKey(), entry.getValue());
                } else {
                    // The set is copied before mergeActSet changes it, because a set taken over by
                    // putAll or put still belongs to a cached map.
                    Set<String> targetSet = new HashSet<String>(actSet);
                    mergeActSet(targetSet, entry.getValue());
                    target.put(entry.getKey(), targetSet);
                }
            }
        }
    }

    /**
     * Unions two action sets into target, where "*" means every action and "-x" denies x under
     * that "*". A denial survives only where the merged grants still imply it.
     */
    private void mergeActSet(Set<String> target, Set<String> source) {
        boolean targetAll = target.contains("*");
        boolean sourceAll = source.contains("*");

        if (targetAll || sourceAll) {
            // Target already grants everything with no denials, so nothing can widen it.
            if (targetAll && target.size() == 1) {
                return;
            } else if (sourceAll && source.size() == 1) {
                // Source grants everything with no denials, which overrides whatever target held.
                target.clear();
                target.add("*");
            } else if (targetAll && sourceAll) {
                // Both sides have "*", so a denial survives only if both hold it: {"*","-a","-b"}
                // merged with {"*","-b"} gives {"*","-b"}.
                target.retainAll(source);
            } else if (targetAll) {
                Set<String> offset = new HashSet<String>();
                for (String act : source) {
                    offset.add("-" + act);
                }
                // Only target has "*", so denials of actions the source grants are dropped:
                // {"*","-del"} merged with {"del","read"} gives {"*"}.
                target.removeAll(offset);
            } else {
                Set<String> offset = new HashSet<String>();
                for (String act : target) {
                    offset.add("-" + act);
                }
                // Only source has "*", so the result is the source minus denials of actions target
                // granted: {"read"} merged with {"*","-read","-del"} gives {"*","-del"}.
                target.clear();
                target.addAll(source);
                target.removeAll(offset);
            }
        } else {
            // Neither side has "*", so the result is a plain union.
            target.addAll(source);
        }
    }
}
