/*
 * Holds, for one service, the caller black and white lists, the owner that each resource or
 * resource pattern belongs to, and each owner's auth level, all read from the config client in
 * `diamond` under keys built from `serverName`. `doInit` loads each key once, registers a listener
 * on it if none exists, and records it with `saveDataId`, so later pushes go to the listener
 * fields and replace or diff the loaded data. Ownership comes in one of two modes: when the page
 * count is above zero, owners and resources come from numbered page keys; otherwise an owner list
 * is read and one key per owner holds its resources. The lookup methods at the end read the
 * volatile fields and concurrent maps without locking. Writers swap in new lists or maps under
 * `blackWhiteListLock`, `ownershipLock` or the instance monitor.
 */
package com.taobao.spas.sdk.svcbase.auth;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.taobao.dauth.client.BatchHttpResult;
import com.taobao.dauth.domain.ConfigInfoEx;
import com.taobao.dauth.manager.ManagerListener;
import com.taobao.dauth.manager.ManagerListenerAdapter;
import com.taobao.dauth.manager.SharedManagerListenerAdapter;
import com.taobao.spas.sdk.common.log.SpasLogCode;
import com.taobao.spas.sdk.common.log.SpasLogger;
import com.taobao.spas.sdk.svcbase.Constants;
import com.taobao.spas.sdk.svcbase.SpasSdkServiceBase;
import com.taobao.spas.sdk.svcbase.auth.entity.AuthServiceComponent;
import com.taobao.spas.sdk.svcbase.auth.entity.ResourcePattern;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * 资源Owner中心。
 *
 */
@SuppressWarnings("unused")
public final class ResourceOwnerCenter extends AuthServiceComponent {

    /** 服务级资源访问白名单 */
    private volatile List<String> svcWhiteList = new ArrayList<String>();

    /** 服务级资源访问黑名单 */
    private volatile List<String> svcBlackList = new ArrayList<String>();

    /** owner级资源访问白名单 */
    private volatile Map<String, List<String>> ownerWhiteLists = new ConcurrentHashMap<String, List<String>>();

    /** owner级资源访问黑名单 */
    private volatile Map<String, List<String>> ownerBlackLists = new ConcurrentHashMap<String, List<String>>();

    /** Owner列表 */
    private volatile List<String> ownerList = new ArrayList<String>();

    /**
     * Owner数据页面数量
     */
    private volatile int ownerPageNum = Constants.OWNER_PAGE_NUM_DEFAULT;

    /**
     * 数据页面中Owner的名称。<br/>
     * key   数据页面名称。<br/>
     * value 页面中的Owner名称。
     */
    private volatile Map<String, Set<String>> ownerPageKeys = new ConcurrentHashMap<>();

    /** 拥有花名册的Owner列表 */
    private volatile List<String> rosterOwnerList = new ArrayList<>();

    /**
     * Owner的权限级别。
     */
    private volatile Map<String, Integer> ownerAuthLevels = new ConcurrentHashMap<String, Integer>();

    /** 资源、owner对应map */
    private volatile Map<String, String> resourceOwnership = new ConcurrentHashMap<String, String>();

    /** 资源pattern、owner对应map */
    private volatile Map<ResourcePattern, String> patternOwnership = new ConcurrentHashMap<ResourcePattern, String>();

    /** 名单类型-未知 */
    private static final int LIST_UNKNOWN = 0;

    /** 名单类型-白名单 */
    private static final int LIST_WHITE = 1;

    /** 名单类型-黑名单 */
    private static final int LIST_BLACK = 2;

    /** 黑、白名单锁 */
    private Object blackWhiteListLock = new Object();

    /** 资源、owner对应锁 */
    private Object ownershipLock = new Object();

    // 黑、白名单监听
    private SharedManagerListenerAdapter blackWhiteListListener = new SharedManagerListenerAdapter() {
        // Takes pushes for every `authority_<owner>_white_list` and `authority_<owner>_black_list`
        // key registered by `initBlackWhiteList`. An owner equal to `serverName` updates the
        // service-level list; any other owner updates its entry in the per-owner maps.
        @SuppressWarnings("unchecked")
        @Override
        public void innerReceive(String dataId, String group,
                                 String configInfo) {
            String suffix = null;
            int listType = LIST_UNKNOWN;
            String ownerName = null;
            if (dataId.endsWith("_white_list")) {
                suffix = "_white_list";
                listType = LIST_WHITE;
                // This relies on the key starting with `authority_`, which holds for keys built in
                // `initBlackWhiteList`. For example, `authority_appA_white_list` has length 25, so
                // the substring runs from 10 to 25 - 11 = 14, giving `appA`.
                ownerName = dataId.substring("authority_".length(), dataId.length() - suffix.length());
            } else if (dataId.endsWith("_black_list")) {
                suffix = "_black_list";
                listType = LIST_BLACK;
                ownerName = dataId.substring("authority_".length(), dataId.length() - suffix.length());
            } else {
                // 未知名单类型
                SpasLogger.error(SpasLogCode.SPAS0011, serverName, "SPAS unknown list type " + dataId);
                // A key with neither suffix changes no list.
                return;
            }

            // 内容为空
            if (configInfo == null || configInfo.trim().length() == 0) {
                SpasLogger.info(serverName, "SPAS " + (listType == LIST_WHITE ? "white" : "black") + " list is empty");
                // Empty content replaces the current list with an empty one rather than dropping
                // it, so a check reading the old list is not disturbed. A per-owner entry that was
                // never loaded stays absent.
                synchronized (blackWhiteListLock) {
                    switch(listType) {
                        case LIST_WHITE:
                            if (ownerName.equals(serverName)) {
                                svcWhiteList = new ArrayList<String>();
                            } else {
                                List<String> whiteList = ownerWhiteLists.get(ownerName);
                                if (whiteList != null) {
                                    ownerWhiteLists.put(ownerName, new ArrayList<String>());
                                }
                            }
                            break;
                        case LIST_BLACK:
                            if (ownerName.equals(serverName)) {
                                svcBlackList = new ArrayList<String>();
                            } else {
                                List<String> blackList = ownerBlackLists.get(ownerName);
                                if (blackList != null) {
                                    ownerBlackLists.put(ownerName, new ArrayList<String>());
                                }
                            }
                            break;
                    }
                }
                return;
            }

            try {
                List<String> list = JSONArray.parseArray(configInfo, String.class);
                // 内容非法
                if (list == null) {
                    // Content that parses to no list leaves the current list unchanged.
                    return;
                }

                // 替换原有黑、白名单
                synchronized (blackWhiteListLock) {
                    // The whole list reference is replaced rather than edited, so a check running
                    // in `isInBlackList` or `isInWhiteList` iterates either the old list or the
                    // new one. Unlike the empty-content branch, a non-empty push creates a
                    // per-owner entry even when that owner had none.
                    switch(listType) {
                        case LIST_WHITE:
                            if (ownerName.equals(serverName)) {
                                svcWhiteList = list;
                            } else {
                                ownerWhiteLists.put(ownerName, list);
                            }
                            break;
                        case LIST_BLACK:
                            if (ownerName.equals(serverName)) {
                                svcBlackList = list;
                            } else {
                                ownerBlackLists.put(ownerName, list);
                            }
                            break;
                    }
                }
            } catch (Exception ex) {
                // On a parse failure both the service lists and the owner lists keep their
                // previous contents.
                SpasLogger.error(SpasLogCode.SPAS0057, serverName, "SPAS black white list parse error!", ex);
            }

        }
    };

    // Owner下资源监听
    private SharedManagerListenerAdapter ownerResourceListener = new SharedManagerListenerAdapter() {
        // Registered in `addOwners` with the owner name as `dataId` and group
        // `spas_owner_<serverName>`. The push therefore carries that owner's full resource list.
        @Override
        public void innerReceive(String dataId, String group, String configInfo) {
            // 配置已删除
            if (configInfo == null) {
                SpasLogger.info(serverName, "SPAS resource owner " + dataId + " is removed");
                // A removed config only logs here; the owner's existing resource and pattern
                // mappings stay in place.
                return;
            }

            try {
                List<String> resourceList = JSON.parseArray(configInfo, String.class);
                // `loadResources` diffs this list against what the owner already maps, so a push
                // replaces the owner's mappings with exactly these entries.
                loadResources(dataId, resourceList);
            } catch (Exception ex) {
                // A parse failure, or an exception from `loadResources`, leaves the owner's
                // previous mappings untouched.
                SpasLogger.error(SpasLogCode.SPAS0058, serverName, "SPAS resource owner " + dataId + " parse error!", ex);
            }
        }
    };

    // Owner级别权限列表监听
    private ManagerListener ownerLevelsListener = new ManagerListenerAdapter() {
        // Empty content clears the current level map in place. Valid content replaces the map
        // reference as a whole. A parse error keeps the previous levels.
        @Override
        public void receiveConfigInfo(String configInfo) {
            // 内容为空
            if (configInfo == null || configInfo.trim().length() == 0) {
                ownerAuthLevels.clear();
                SpasLogger.info(serverName, "SPAS owner level map is empty");
                return;
            }

            try {
                // Assigning a fresh map lets `getOwnerAuthLevel` see either the complete old map
                // or the complete new one, never a half-filled one.
                ownerAuthLevels = JSON.parseObject(configInfo, new TypeReference<ConcurrentHashMap<String, Integer>>(){});
            } catch (Exception ex) {
                SpasLogger.error(SpasLogCode.SPAS0104, serverName,"SPAS owner level map parse error!", ex);
            }
        }
    };

    // Owner列表监听
    private ManagerListener ownerListListener = new ManagerListenerAdapter() {
        @Override
        public void receiveConfigInfo(String configInfo) {
            // 内容为空
            if (configInfo == null || configInfo.trim().length() == 0) {
                // An empty owner list is ignored rather than treated as removing every owner, so
                // the current owners and their resources remain.
                SpasLogger.info(serverName, "SPAS owner list is empty");
                return;
            }

            try {
                List<String> newOwnerList = JSON.parseArray(configInfo, String.class);
                // `loadOwnerList` works out which owners were added and which were dropped
                // relative to the current list.
                loadOwnerList(newOwnerList);
            } catch (Exception ex) {
                SpasLogger.error(SpasLogCode.SPAS0060, serverName, "SPAS owner list parse error!", ex);
            }
        }
    };

    // Owner数据页面数量监听。
    private ManagerListener ownerPageNumListener = new ManagerListenerAdapter() {
        @Override
        public void receiveConfigInfo(String configInfo) {
            try {
                int pageNum = 0;
                // Missing or empty content counts as page count 0, which switches back to
                // owner-list mode. Whitespace-only content is not caught by `isEmpty`, so it
                // reaches `parseInt`, throws, and is logged below.
                if (configInfo == null || configInfo.isEmpty()) {
                    SpasLogger.info(serverName, "SPAS owner page num is empty");
                } else {
                    pageNum = Integer.parseInt(configInfo.trim());
                }
                // `updateOwnerPageNum` ignores an unchanged count and rejects negatives, so only a
                // real change reloads data.
                updateOwnerPageNum(pageNum);
            } catch (Exception ex) {
                SpasLogger.error(SpasLogCode.SPAS0121, serverName, "SPAS owner page num parse error!", ex);
            }
        }
    };

    // Owner列表数据页面监听。
    private SharedManagerListenerAdapter ownerPageListener = new SharedManagerListenerAdapter() {
        @Override
        public void innerReceive(String dataId, String group, String configInfo) {
            if (dataId == null) {
                // Without a key there is no page entry in `ownerPageKeys` to update.
                return;
            }

            try {
                Map<String, List<String>> ownerResources = null;
                // A removed or empty page is passed on as null. `updateOwnerPage` treats that as a
                // page with no owners and drops the mappings of every owner that page listed
                // before.
                if (configInfo == null || configInfo.isEmpty()) {
                    SpasLogger.info(serverName, "SPAS owner page " + dataId + " is removed");
                } else {
                    ownerResources = JSON.parseObject(configInfo, new TypeReference<Map<String, List<String>>>(){});
                }
                updateOwnerPage(dataId, ownerResources);
            } catch (Exception ex) {
                SpasLogger.error(SpasLogCode.SPAS0123, serverName, "SPAS owner page " + dataId + " parse error!", ex);
            }
        }
    };

    // 拥有花名册的Owner列表监听
    private ManagerListener rosterOwnerListListener = new ManagerListenerAdapter() {
        @Override
        public void receiveConfigInfo(String configInfo) {
            // 内容为空
            if (configInfo == null || configInfo.trim().length() == 0) {
                SpasLogger.info(serverName, "SPAS roster owner list is empty");
                // As with the owner list, empty content keeps the current roster owners and their
                // lists.
                return;
            }

            try {
                List<String> newOwnerList = JSON.parseArray(configInfo, String.class);
                // A parse error is logged and leaves the roster owners as they were.
                loadRosterOwnerList(newOwnerList);
            } catch (Exception ex) {
                SpasLogger.error(SpasLogCode.SPAS0120, serverName, "SPAS roster owner list parse error!", ex);
            }
        }
    };

    /**
     * 加载Owner列表。
     * @param newOwnerList 新的Owner列表
     * @throws IOException 异常。
     */
    private synchronized void loadOwnerList(List<String> newOwnerList)
            throws IOException {
        // Runs under the instance monitor, the same one `loadRosterOwnerList` uses, so the two
        // lists are never reloaded at the same time. On first load every owner is new. For
        // example, with old `[a, b]` and new `[b, c]`, `addList` becomes `[c]` and the old list
        // shrinks to `[a]`.
        List<String> addList;
        if (ownerList.isEmpty()) {
            addList = newOwnerList;
        } else {
            addList = new ArrayList<String>(newOwnerList);
            // Owners present in both lists are neither removed nor re-added, so their listeners
            // and mappings remain as they are.
            addList.removeAll(ownerList);
            ownerList.removeAll(newOwnerList);
            // 清除旧的
            for (String ownerName: ownerList) {
                // Each dropped owner loses its listeners and all of its resource and pattern
                // mappings.
                removeOwner(ownerName);
            }
        }
        // The old list object was edited in place above; it is dropped here in favour of the new
        // list.
        ownerList = newOwnerList;

        // 添加新的Owner监听器
        addOwners(addList);
    }

    /**
     * 加载拥有花名册列表。
     * @param newOwnerList 新的Owner列表
     * @throws IOException 异常。
     */
    private synchronized void loadRosterOwnerList(List<String> newOwnerList)
            throws IOException {
        // Uses the same diff as `loadOwnerList`. The difference is that a roster owner's data is
        // its pair of black and white lists rather than resources.
        List<String> addList;
        if (rosterOwnerList.isEmpty()) {
            addList = newOwnerList;
        } else {
            addList = new ArrayList<String>(newOwnerList);
            addList.removeAll(rosterOwnerList);
            rosterOwnerList.removeAll(newOwnerList);
            // 清除旧的
            for (String ownerName: rosterOwnerList) {
                removeRosterOwner(ownerName);
            }
        }
        rosterOwnerList = newOwnerList;

        // 添加新的Owner监听器
        for (String ownerName: addList) {
            addRosterOwner(ownerName);
        }
    }

    /**
     * 移除拥有花名册Owner的监听器。
     * @param ownerName Owner的名称。
     */
    private void removeRosterOwner(String ownerName) {
        // Removes every listener on both of the owner's list keys and deletes the owner's entries
        // from `ownerWhiteLists` and `ownerBlackLists`.
        removeBlackWhiteList(LIST_WHITE, ownerName);
        removeBlackWhiteList(LIST_BLACK, ownerName);
    }

    /**
     * 添加拥有花名册Owner的监听器。
     * @param ownerName Owner的名称。
     * @throws IOException 异常。
     */
    private void addRosterOwner(String ownerName)
            throws IOException {
        // Loads the owner's white and black list and registers the shared list listener. An entry
        // that already exists for this owner is not overwritten.
        initBlackWhiteList(LIST_WHITE, ownerName);
        initBlackWhiteList(LIST_BLACK, ownerName);
    }

    /**
     * 加载Owner名称下的资源。
     * @param ownerName Owner名称。
     * @param resources 资源列表。
     */
    private void loadResources(String ownerName, List<String> resources) {
        // 转化资源列表到集合
        Set<String> newResources = new HashSet<String>();
        // Plain names go into an exact-match set; entries that `ResourcePattern` reports as
        // patterns go into a pattern set. `resources` must not be null, since it is iterated
        // directly.
        Set<ResourcePattern> newPatterns = new HashSet<ResourcePattern>();
        for (String resource: resources) {
            ResourcePattern pattern = new ResourcePattern(resource);
            if (pattern.isPattern()) {
                newPatterns.add(pattern);
            } else {
                newResources.add(resource);
            }
        }

        // The old state is collected and the maps changed inside one lock, so a concurrent
        // `loadResources` or `removeResources` for another owner cannot interleave between the
        // scan and the updates.
        synchronized (ownershipLock) {
            // 寻找已映射资源列表
            Set<String> oldResources = new HashSet<>();
            for (Map.Entry<String, String> entry: resourceOwnership.entrySet()) {
                if (entry.getValue().equals(ownerName)) {
                    oldResources.add(entry.getKey());
                }
            }

            // 寻找已映射pattern列表
            Set<ResourcePattern> oldPatterns = new HashSet<>();
            for (Map.Entry<ResourcePattern, String> entry: patternOwnership.entrySet()) {
                if (entry.getValue().equals(ownerName)) {
                    oldPatterns.add(entry.getKey());
                }
            }

            // 计算待添加资源
            Set<String> addResources = new HashSet<>(newResources);
            // A resource held by a different owner is not in this owner's old set, so it is added
            // and overwritten below. Each exact resource maps to one owner, and the last owner to
            // load it wins.
            addResources.removeAll(oldResources);

            // 计算待添加pattern
            Set<ResourcePattern> addPatterns = new HashSet<>(newPatterns);
            addPatterns.removeAll(oldPatterns);

            // 计算待删除资源
            oldResources.removeAll(newResources);
            for (String resource: oldResources) {
                resourceOwnership.remove(resource);
            }

            // 计算待删除pattern
            oldPatterns.removeAll(newPatterns);
            for (ResourcePattern pattern: oldPatterns) {
                patternOwnership.remove(pattern);
            }

            // 添加新的资源-owner映射
            for (String resource: addResources) {
                // Only new entries are written, so a mapping that is unchanged is never briefly
                // missing for a concurrent `getOwners`.
                resourceOwnership.put(resource, ownerName);
            }

            // 添加新的pattern-owner映射
            for (ResourcePattern pattern: addPatterns) {
                patternOwnership.put(pattern, ownerName);
            }
        }
    }

    /**
     * 删除Owner名称下的资源。
     * @param ownerName Owner名称。
     */
    private void removeResources(String ownerName) {
        // Scans both maps fully to find this owner's entries, so the cost grows with the total
        // number of mappings rather than with the owner's own count.
        synchronized (ownershipLock) {
            // 寻找已映射资源列表
            Set<String> oldResources = new HashSet<>();
            for (Map.Entry<String, String> entry: resourceOwnership.entrySet()) {
                if (entry.getValue().equals(ownerName)) {
                    oldResources.add(entry.getKey());
                }
            }

            // 寻找已映射pattern列表
            Set<ResourcePattern> oldPatterns = new HashSet<>();
            for (Map.Entry<ResourcePattern, String> entry: patternOwnership.entrySet()) {
                if (entry.getValue().equals(ownerName)) {
                    oldPatterns.add(entry.getKey());
                }
            }

            // 删除资源
            for (String resource: oldResources) {
                resourceOwnership.remove(resource);
            }

            // 删除pattern
            for (ResourcePattern pattern: oldPatterns) {
                patternOwnership.remove(pattern);
            }
        }
    }

    /**
     * 构造资源Owner中心。
     * @param serverName 服务名称
     * @param serviceBase 服务概要基础信息
     */
    public ResourceOwnerCenter(String serverName, SpasSdkServiceBase serviceBase) {
        super(serverName, serviceBase);
    }

    /**
     * 执行初始化。
     */
    @Override
    protected void doInit() throws Exception {
        // 初始化服务（本身）的黑、白名单
        initBlackWhiteList(LIST_WHITE, serverName);
        // Each step reads its key, registers a listener and loads the content. An exception thrown
        // by any step propagates out of `doInit` and skips the steps after it.
        initBlackWhiteList(LIST_BLACK, serverName);

        // 初始化资源-owner、pattern-owner映射
        initResourceOwnership();

        // 初始化拥有花名册的Owner列表
        initRosterOwnerList();

        // 初始化Owner的权限等级
        initOwnerAuthLevels();
    }

    /**
     * 初始化黑、白名单、同时添加监听器。
     * @param listType 名单类型
     * @param ownerName Owner名称(serverName or otherName)
     */
    private void initBlackWhiteList(int listType, String ownerName) throws IOException {
        // Builds the key `authority_<owner>_white_list` or `authority_<owner>_black_list` in group
        // `spas_info`. This is the exact shape that `blackWhiteListListener` later cuts back
        // apart.
        String dataId = null;
        switch(listType) {
            case LIST_WHITE:
                dataId = "authority_" + ownerName + "_white_list";
                break;
            case LIST_BLACK:
                dataId = "authority_" + ownerName + "_black_list";
                break;
            default:
                return;
        }
        // The value is read before the listener is added, and the listener is registered even when
        // the content turns out to be empty.
        String configInfo = diamond.getConfig(dataId, "spas_info", Constants.DIAMOND_TIME_OUT);

        List<ManagerListener> listeners = diamond.getListeners(dataId,
                "spas_info");
        // 添加监听（有默认监听器则不必添加）
        if (listeners == null || listeners.isEmpty()) {
            // A key that already has any listener gets no second one, so each key triggers a
            // single listener call per push.
            diamond.addListeners(dataId, "spas_info", Arrays
                    .asList(new SharedManagerListenerAdapter[] { blackWhiteListListener }));
            saveDataId(dataId, "spas_info");
        }

        // 内容为空
        if (configInfo == null || configInfo.trim().isEmpty()) {
            return;
        }

        // 内容非法
        List<String> list = JSONArray.parseArray(configInfo, String.class);
        if (list == null) {
            return;
        }

        // 加载黑、白名单
        synchronized (blackWhiteListLock) {
            // A list is stored only where nothing is stored yet, so a list set first by the
            // listener is not replaced by this earlier snapshot. The service-level check uses
            // `isEmpty`, which means an empty service list is always filled.
            switch(listType) {
                case LIST_WHITE:
                    if (ownerName.equals(serverName)) {
                        if (svcWhiteList.isEmpty()) {
                            svcWhiteList = list;
                        }
                    } else {
                        if (!ownerWhiteLists.containsKey(ownerName)) {
                            ownerWhiteLists.put(ownerName, list);
                        }
                    }
                    break;
                case LIST_BLACK:
                    if (ownerName.equals(serverName)) {
                        if (svcBlackList.isEmpty()) {
                            svcBlackList = list;
                        }
                    } else {
                        if (!ownerBlackLists.containsKey(ownerName)) {
                            ownerBlackLists.put(ownerName, list);
                        }
                    }
                    break;
            }
        }

    }

    /**
     * 移除黑、白名单、同时删除监听器。
     * @param listType 名单类型
     * @param ownerName Owner名称(serverName or otherName)
     */
    private void removeBlackWhiteList(int listType, String ownerName) {
        // Mirrors `initBlackWhiteList`'s key format so it targets the same key.
        final String dataId;
        switch(listType) {
            case LIST_WHITE:
                dataId = "authority_" + ownerName + "_white_list";
                break;
            case LIST_BLACK:
                dataId = "authority_" + ownerName + "_black_list";
                break;
            default:
                return;
        }

        List<ManagerListener> listeners = diamond.getListeners(dataId,
                "spas_info");
        // 移除监听器
        if (listeners != null) {
            // Every listener on the key is removed, whichever object added it. `removeDataId` runs
            // only when a listener list came back.
            for (ManagerListener listener: listeners) {
                diamond.removeListener(dataId, "spas_info", listener);
            }
            removeDataId(dataId, "spas_info");
        }

        // 清空数据
        synchronized (blackWhiteListLock) {
            // Only the per-owner maps are cleared. The service-level lists are not touched even
            // when `ownerName` equals `serverName`.
            switch(listType) {
                case LIST_WHITE:
                    ownerWhiteLists.remove(ownerName);
                    break;
                case LIST_BLACK:
                    ownerBlackLists.remove(ownerName);
                    break;
            }
        }
    }

    /**
     * 添加Owner，加载其资源并添加资源监听器。
     * @param ownerNames Owner列表。
     * @throws IOException 异常。
     */
    private void addOwners(List<String> ownerNames) throws IOException {
        // Fetches owner keys in slices of `DIAMOND_CONFIG_BATCH`. For example, with a batch of 100
        // and 250 owners the slices are [0,100), [100,200) and [200,250). A failed slice is
        // skipped silently, so its owners get listeners but no resources until their next push.
        final int batch = Constants.DIAMOND_CONFIG_BATCH;

        final String group = "spas_owner_" + super.serverName;
        List<ConfigInfoEx> allConfigInfo = new ArrayList<>();
        for (int from = 0; from < ownerNames.size(); from += batch) {
            int to = from + batch;
            if (to > ownerNames.size()) {
                to = ownerNames.size();
            }

            final BatchHttpResult<ConfigInfoEx> response =
                    diamond.batchGetConfigWithCache(ownerNames.subList(from, to), group, Constants.DIAMOND_BATCH_TIME_OUT);
            if (response.isSuccess() && response.getResult() != null) {
                allConfigInfo.addAll(response.getResult());
            }
        }

        // 对所有Owner添加监听器
        for (String ownerName: ownerNames) {
            List<ManagerListener> listeners = diamond.getListeners(ownerName,
                    group);
            // 有默认监听器则不必添加
            if (listeners != null && !listeners.isEmpty()) {
                continue;
            }
            diamond.addListeners(ownerName, group, Arrays
                    .asList(new SharedManagerListenerAdapter[] { ownerResourceListener }));
            saveDataId(ownerName, group);
        }

        // 加载Owner下的资源
        for (ConfigInfoEx configInfoEx: allConfigInfo) {
            // The requests were keyed by owner name, so each returned `dataId` is the owner the
            // content belongs to.
            String ownerName = configInfoEx.getDataId();
            String configInfo = configInfoEx.getContent();

            // 内容为空
            if (configInfo == null || configInfo.trim().length() == 0) {
                SpasLogger.info(serverName, "SPAS owner resource " + ownerName + " is empty");
                continue;
            }

            // A parse exception here is not caught; it aborts loading the remaining owners and
            // propagates to the caller.
            List<String> resourceList = JSON.parseArray(configInfo, String.class);
            loadResources(ownerName, resourceList);
        }
        
    }

    /**
     * 删除Owner的监听器及其资源。
     * @param ownerName Owner名称。
     */
    private void removeOwner(String ownerName) {
        // Must use the same group as `addOwners`, or the listeners it registered would not be
        // found.
        final String group = "spas_owner_" + super.serverName;
        final String dataId = ownerName;
        List<ManagerListener> listeners = diamond.getListeners(dataId,
                group);
        // 移除监听器
        if (listeners != null) {
            for (ManagerListener listener: listeners) {
                diamond.removeListener(dataId, group, listener);
            }
            removeDataId(dataId, group);
        }
        // 删除权限数据
        removeResources(dataId);
    }

    /**
     * 初始化ownerAuthLevels并添加监听器。
     */
    private void initOwnerAuthLevels() throws IOException {
        // Reads `authority_<serverName>_owner_levels` and registers `ownerLevelsListener`.
        // Non-empty content that fails to parse throws out of `doInit`.
        String dataId = "authority_" + serverName + "_owner_levels";
        String configInfo = diamond.getConfig(dataId, "spas_info", Constants.DIAMOND_TIME_OUT);

        List<ManagerListener> listeners = diamond.getListeners(dataId, "spas_info");
        // 添加监听（有默认监听器则不必添加）
        if (listeners == null || listeners.isEmpty()) {
            diamond.addListeners(dataId, "spas_info", Arrays.asList(new ManagerListener[] { ownerLevelsListener }));
            saveDataId(dataId, "spas_info");
        }

        // 内容为空
        if (configInfo == null || configInfo.trim().length() == 0) {
            SpasLogger.info(serverName, "SPAS owner level map is empty");
            return;
        }

        ownerAuthLevels =
                JSON.parseObject(configInfo, new TypeReference<ConcurrentHashMap<String, Integer>>() {
                });
    }

    /**
     * 初始化资源-owner、pattern-owner映射并添加监听器。
     */
    private void initResourceOwnership() throws IOException {
        // A non-numeric page count throws out of `initResourceOwnership`. An absent or empty value
        // keeps `OWNER_PAGE_NUM_DEFAULT`.
        String dataId = "authority_" + serverName + "_owner_page_num";
        String configInfo = diamond.getConfig(dataId, "spas_info", Constants.DIAMOND_TIME_OUT);

        List<ManagerListener> listeners = diamond.getListeners(dataId, "spas_info");
        // 添加监听（有默认监听器则不必添加）
        if (listeners == null || listeners.isEmpty()) {
            diamond.addListeners(dataId, "spas_info", Arrays.<ManagerListener>asList(ownerPageNumListener));
            saveDataId(dataId, "spas_info");
        }

        if (configInfo != null && !configInfo.isEmpty()) {
            ownerPageNum = Integer.parseInt(configInfo.trim());
        }

        // Any count of zero or less chooses owner-list mode here. `updateOwnerPageNum`, by
        // contrast, rejects negative counts.
        if (ownerPageNum > 0) {
            initOwnerPages();
        } else {
            initOwnerList();
        }
    }

    /**
     * 初始化Owner列表。
     * @throws IOException 异常。
     */
    private void initOwnerList()
            throws IOException {
        // Reads `authority_<serverName>_owner_list` and registers `ownerListListener`. The content
        // is a JSON array of owner names.
        String dataId = "authority_" + serverName + "_owner_list";
        String configInfo = diamond.getConfig(dataId, "spas_info", Constants.DIAMOND_TIME_OUT);

        List<ManagerListener> listeners = diamond.getListeners(dataId, "spas_info");
        // 添加监听（有默认监听器则不必添加）
        if (listeners == null || listeners.isEmpty()) {
            diamond.addListeners(dataId, "spas_info", Arrays.<ManagerListener>asList(ownerListListener));
            saveDataId(dataId, "spas_info");
        }

        // 内容为空
        if (configInfo == null || configInfo.trim().length() == 0) {
            SpasLogger.info(serverName, "SPAS owner list is empty");
            return;
        }

        // 解析内容
        List<String> newOwnerList = JSON.parseArray(configInfo, String.class);

        // 加载内容
        loadOwnerList(newOwnerList);
    }

    /**
     * 批量初始化Owner列表页面数据。
     * @throws IOException 异常。
     */
    private void initOwnerPages()
            throws IOException {
        // Page keys embed the total as well as the index. For example, with a count of 3 the keys
        // are `authority_<serverName>_owner_page_3_1` to `_3_3`, so changing the count moves to an
        // entirely new set of keys.
        final String group = "spas_info";

        List<String> dataIds = new ArrayList<>();
        for (int i = 1; i <= ownerPageNum; i++) {
            dataIds.add("authority_" + serverName + "_owner_page_" + ownerPageNum + "_" + i);
        }

        // 批量请求分页数据。
        final BatchHttpResult<ConfigInfoEx> response =
                diamond.batchGetConfigWithCache(dataIds, group, Constants.DIAMOND_BATCH_TIME_OUT);
        // 添加监听器。
        for (String dataId: dataIds) {
            List<ManagerListener> listeners = diamond.getListeners(dataId,
                    group);
            // 有默认监听器则不必添加
            if (listeners != null && !listeners.isEmpty()) {
                continue;
            }
            diamond.addListeners(dataId, group, Arrays
                    .asList(new SharedManagerListenerAdapter[] { ownerPageListener }));
            saveDataId(dataId, group);
        }

        if (!response.isSuccess() || response.getResult() == null) {
            return;
        }

        for (ConfigInfoEx configInfo: response.getResult()) {
            String dataId = configInfo.getDataId();
            String ownerInfo = configInfo.getContent();
            Map<String, List<String>> ownerResources = null;
            if (ownerInfo != null && !ownerInfo.isEmpty()) {
                // A page that fails to parse is skipped alone; the other pages still load.
                try {
                    ownerResources = JSON.parseObject(ownerInfo, new TypeReference<Map<String, List<String>>>(){});
                } catch (Exception ex) {
                    SpasLogger.error(SpasLogCode.SPAS0123, serverName, "SPAS owner page " + dataId + " parse error!", ex);
                    continue;
                }
            }
            // Empty content arrives as null and is treated as a page with no owners.
            updateOwnerPage(dataId, ownerResources);
        }
    }

    /**
     * 清除Owner列表页面数据。
     */
    private void clearOwnerPages() {
        // Rebuilds the keys from the current `ownerPageNum`, so it must run before that field
        // changes, as `updateOwnerPageNum` does.
        final String group = "spas_info";

        for (int i = 1; i <= ownerPageNum; i++) {
            final String dataId = "authority_" + serverName + "_owner_page_" + ownerPageNum + "_" + i;
            List<ManagerListener> listeners = diamond.getListeners(dataId, group);
            if (listeners != null) {
                for (ManagerListener listener: listeners) {
                    diamond.removeListener(dataId, group, listener);
                }
                removeDataId(dataId, group);
            }
        }

        // Only the record of which owners each page held is cleared. Resource and pattern mappings
        // loaded from those pages stay in the maps.
        ownerPageKeys.clear();
    }

    /**
     * 加载指定Owner列表页面的数据。
     * @param dataId Owner页面名称。
     * @param ownerResources 页面中的Owner及相应的资源列表。
     */
    private void updateOwnerPage(String dataId, Map<String, List<String>> ownerResources) {
        // `put` stores the page's new owner set and returns the previous one. Owners left only in
        // the old set have their mappings removed. For example, a page that held `{a, b}` and now
        // holds `{b, c}` removes `a`, then reloads `b` and `c`.
        if (ownerResources == null) {
            ownerResources = new HashMap<>();
        }

        // 待更新的Owner名称。
        Set<String> updateOwners = ownerResources.keySet();
        // 待删除的Owner名称。
        Set<String> removeOwners = ownerPageKeys.put(dataId, new HashSet<>(updateOwners));
        if (removeOwners != null) {
            removeOwners.removeAll(updateOwners);
            for (String ownerName: removeOwners) {
                removeResources(ownerName);
            }
        }

        // A null resource list is loaded as empty, which removes every mapping the owner had.
        for (String ownerName: updateOwners) {
            List<String> resources = ownerResources.get(ownerName);
            if (resources == null) {
                resources = new ArrayList<>();
            }

            loadResources(ownerName, resources);
        }
    }

    /**
     * 更新页面数量
     * @param pageNum 页面数量
     */
    private void updateOwnerPageNum(int pageNum)
            throws IOException {
        // An unchanged count does nothing. A negative count is logged and the current mode and
        // data are kept.
        if (ownerPageNum == pageNum) {
            return;
        } else if (pageNum < 0) {
            SpasLogger.error(SpasLogCode.SPAS0122, serverName, "SPAS owner page num is negative");
            return;
        }

        // 清除原数据。
        clearOwnerPages();

        this.ownerPageNum = pageNum;
        // A count of zero switches back to owner-list mode, which reads the owner list and
        // registers its listener if none exists.
        if (ownerPageNum > 0) {
            // 加载新数据。
            initOwnerPages();
        } else {
            // 页面数量为0，切回使用Owner列表
            initOwnerList();
        }

    }

    /**
     * 初始化拥有花名册的Owner列表。
     * @throws IOException 异常。
     */
    private void initRosterOwnerList()
            throws IOException {
        // Reads `authority_<serverName>_roster_owner_list` and registers
        // `rosterOwnerListListener`. Each listed owner gets its own black and white list.
        String dataId = "authority_" + serverName + "_roster_owner_list";
        String configInfo = diamond.getConfig(dataId, "spas_info", Constants.DIAMOND_TIME_OUT);

        List<ManagerListener> listeners = diamond.getListeners(dataId, "spas_info");
        // 添加监听（有默认监听器则不必添加）
        if (listeners == null || listeners.isEmpty()) {
            diamond.addListeners(dataId, "spas_info", Arrays.<ManagerListener>asList(rosterOwnerListListener));
            saveDataId(dataId, "spas_info");
        }

        // 内容为空
        if (configInfo == null || configInfo.trim().length() == 0) {
            SpasLogger.info(serverName, "SPAS roster owner list is empty");
            return;
        }

        // 解析内容
        List<String> newOwnerList = JSON.parseArray(configInfo, String.class);

        // 加载内容
        loadRosterOwnerList(newOwnerList);
    }

    /**
     * 获取资源拥有Owner。
     * @param resource  资源
     * @return 资源拥有Owner
     */
    public Set<String> getOwners(String resource) {
        // Returns a fresh set that may hold several owners: the exact-match owner plus the owner
        // of every matching pattern. The set is empty for null or for a resource no entry covers.
        // No lock is taken, so the result reflects whichever mappings are visible during
        // iteration.
        final Set<String> owners = new HashSet<String>();
        if (resource == null) {
            return owners;
        }

        // 通过资源获取Owner
        String ownerName = resourceOwnership.get(resource);
        if (ownerName != null) {
            owners.add(ownerName);
        }

        // 通过资源模式获取Owner
        for (Map.Entry<ResourcePattern, String> entry: patternOwnership.entrySet()) {
            if (entry.getKey().match(resource)) {
                owners.add(entry.getValue());
            }
        }

        return owners;
    }

    /**
     * Owner检测。<br/>
     * 当appName满足下列任一条件时返回真。<br/>
     *      1. appName即为serverName<br/>
     *      2. appName为serverName的成员<br/>
     *      3. appName为owners的成员或为owners中Owner应用的成员
     * @param appName 应用名称
     * @param owners 资源所属Owner集合
     * @return 是否为Owner
     */
    public boolean isOwner(String appName, Set<String> owners) {
        // `appName` must not be null, and `owners` must not be null either, unlike in the list
        // checks below. The checks run from the service itself, to its members, to direct owners,
        // to owner members, and the first hit returns true.
        if (appName.equals(serverName)) {
            return true;
        }
        
        // 直接检测服务成员关系
        if (base.groupUserCenter.isMember(serverName, appName)) {
            return true;
        }

        // 如果直接为资源的Owner
        if (owners.contains(appName)) {
            return true;
        }

        // 检测是否为Owner成员
        for (String ownerName: owners) {
            if (base.groupUserCenter.isMember(ownerName, appName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 是否在黑名单内。<br/>
     * <pre>
     *     当且仅当满足下列条件时判定调用者不在黑名单<br/>
     *      1. 调用者不在服务级别黑名单<br/>
     *      2. 调用者不在资源Owner的黑名单<br/>
     * </pre>
     * @param appName 调用者名称
     * @param owners 资源所属Owner集合
     * @return 是否在黑名单内
     */
    public boolean isInBlackList(String appName, Set<String> owners) {
        // 服务级别
        if (svcBlackList.contains(appName)) {
            // The service-level list is checked first. Then each owner's black list is checked,
            // and any single hit is enough. A null `owners` set checks only the service level.
            return true;
        }

        // Owner级别
        if (owners != null) {
            for (String ownerName: owners) {
                List<String> blackList = ownerBlackLists.get(ownerName);
                if (blackList != null && blackList.contains(appName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 是否在白名单内。<br/>
     * <pre>
     *     当且仅当满足下列条件任意一条时判定调用者在白名单<br/>
     *      1. 调用者在服务级别白名单<br/>
     *      2. 调用者在资源Owner的白名单<br/>
     * </pre>
     * @param appName 调用者名称
     * @param owners 资源所属Owner集合
     * @return 是否在白名单内
     */
    public boolean isInWhiteList(String appName, Set<String> owners) {
        // 服务级别
        if (svcWhiteList.contains(appName)) {
            // Same order as `isInBlackList`: service list first, then each owner's white list. An
            // owner with no loaded entry is skipped.
            return true;
        }

        // Owner级别
        if (owners != null) {
            for (String ownerName: owners) {
                List<String> whiteList = ownerWhiteLists.get(ownerName);
                if (whiteList != null && whiteList.contains(appName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 获取Owner的权限级别。
     * @param ownerName Owner名称
     * @return Owner的权限级别
     */
    public Integer getOwnerAuthLevel(String ownerName) {
        // Returns null for an owner that has no configured level, including while the level map is
        // empty.
        return ownerAuthLevels.get(ownerName);
    }
}
