/*
 * Keeps an in-memory table from access key to app name and secret key. The table is filled from
 * paged, encrypted JSON configs read through a DiamondEnv and kept current by config listeners.
 * Account lookups and signature checks read that table and, when it is enabled, fall back to a
 * RemoteKeyStore. init must run first: it takes the decoder and secret version from
 * SpasLicenceManager, loads the pages and registers the listeners. A page-count listener loads
 * pages beyond those already held, and a page listener merges one page's keys and prunes stale
 * ones. A secret listener, on a newer version, swaps the decoder, rebuilds the table from
 * versioned page ids and re-registers the listeners.
 */
package com.taobao.spas.sdk.svcbase.account;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.taobao.dauth.client.BatchHttpResult;
import com.taobao.dauth.client.impl.DiamondEnv;
import com.taobao.dauth.domain.ConfigInfoEx;
import com.taobao.dauth.manager.ManagerListener;
import com.taobao.dauth.manager.ManagerListenerAdapter;
import com.taobao.dauth.manager.SharedManagerListenerAdapter;
import com.taobao.spas.sdk.common.config.SpasConfigLoader;
import com.taobao.spas.sdk.common.log.SpasLogCode;
import com.taobao.spas.sdk.common.log.SpasLogger;
import com.taobao.spas.sdk.common.sec.DESedeUtils;
import com.taobao.spas.sdk.common.service.AccountSourceEnum;
import com.taobao.spas.sdk.common.service.AccountStore;
import com.taobao.spas.sdk.common.service.AuthAccount;
import com.taobao.spas.sdk.common.sign.SigningAlgorithm;
import com.taobao.spas.sdk.common.sign.SpasSigner;
import com.taobao.spas.sdk.svcbase.Constants;
import com.taobao.spas.sdk.svcbase.conf.DiamondFactory;
import com.taobao.spas.sdk.svcbase.sec.SecretListener;
import com.taobao.spas.sdk.svcbase.sec.SpasLicenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class DefaultAccountStore implements AccountStore {

    /**
     * Value stored per access key: the app name taken from the outer JSON key, and the already
     * decrypted secret key.
     */
    public static class AppSecret {

        public String appName;

        public String secretKey;

        public AppSecret(String appName, String secretKey) {
            this.appName = appName;
            this.secretKey = secretKey;
        }
    }

    private String serverName;

    /**
     * Null until the first init; the listeners and free rely on init having run.
     */
    private DiamondEnv diamond = null;

    /**
     * Set once, so page loading and listener registration happen on the first init only; later
     * init calls still refresh the decoder, the version, the secret listener and the remote store.
     */
    private boolean inited = false;

    /**
     * Count of pages loaded so far, covering pages 1..pageNum; only loadKeyPages raises it, and
     * the secret rebuild reuses it unchanged.
     */
    private volatile int pageNum = 0;

    /**
     * Appended to page data ids when nonzero; secretListener accepts only strictly greater
     * versions.
     */
    private volatile long secretVersion = 0;

    private volatile DESedeUtils keyDecoder;

    /**
     * Page and page-count listeners hold the read lock and the secret rebuild holds the write
     * lock, so no page update overlaps a rebuild.
     */
    private ReentrantReadWriteLock secretLock = new ReentrantReadWriteLock();

    /**
     * Group to the data ids this store has registered listeners on, guarded by
     * synchronized(dataIds); free walks it to detach them.
     */
    private Map<String, Set<String>> dataIds = new HashMap<String, Set<String>>(); // group => ids

    /**
     * Volatile because the secret rebuild replaces the whole map; lock-free readers see either the
     * old map or the new one.
     */
    private volatile Map<String, AppSecret> keyPairs = new ConcurrentHashMap<String, AppSecret>(); // accessKey => secretKey

    private Object keyPairsLock = new Object();

    /**
     * Records which access keys each page contributed, so an updated page can drop keys it no
     * longer contains.
     */
    private Map<String, Set<String>> pageKeys = new ConcurrentHashMap<String, Set<String>>(); // dataId => accessKeys

    /**
     * Null unless init finds spas.key.cache greater than 0 and spas.key.server set; lookups then
     * stop at the local table.
     */
    private RemoteKeyStore remoteKeyStore;

    private SharedManagerListenerAdapter keyMapListener = new SharedManagerListenerAdapter() {

        @Override
        public void innerReceive(String dataId, String group, String configInfo) {
            // Several page updates may hold the read lock together, which is why the map edits
            // below also synchronize on keyPairsLock.
            secretLock.readLock().lock();
            try {
                // 验证页ID是否合法
                if (!validateKeyPageDataId(dataId)) {
                    SpasLogger.warn(SpasLogCode.SPAS0082, serverName, "SPAS invalid key page " + dataId);
                    return;
                }

                if (configInfo == null || configInfo.trim().length() == 0) {
                    SpasLogger.info(serverName, "SPAS key map " + dataId + " is empty");
                    return;
                }

                try {
                    // 解析keyMap
                    Map<String, AppSecret> keyMap = parseKeyMap(configInfo);
                    Set<String> keySet = new HashSet<String>();
                    keySet.addAll(keyMap.keySet());

                    // 更新keyPairs
                    synchronized (keyPairsLock) {
                        // Worked case: the old page held {a,b} and the new one holds {b,c}; putAll
                        // adds c and refreshes b, the old set minus the new is {a}, and only a is
                        // removed. The old set is mutated, but it is already out of pageKeys.
                        keyPairs.putAll(keyMap);
                        Set<String> oldKeySet = pageKeys.get(dataId);
                        pageKeys.put(dataId, keySet);  // 先登记新页的key，再移除旧页中已不存在的key
                        if (oldKeySet != null) {
                            oldKeySet.removeAll(keySet);
                            for (String key : oldKeySet) {
                                keyPairs.remove(key);
                            }
                        }
                    }

                } catch (Exception e) {
                    SpasLogger.error(SpasLogCode.SPAS0055, serverName, "SPAS key map " + dataId + " parse error!", e);
                }

            } finally {
                secretLock.readLock().unlock();
            }
        }

    };

    /**
     * The count only ever grows the loaded pages: loadKeyPages returns at once when the count is
     * not above pageNum.
     */
    private ManagerListener pageNumListener = new ManagerListenerAdapter() {

        @Override
        public void receiveConfigInfo(String pageNumInfo) {
            secretLock.readLock().lock();
            try {
                if (pageNumInfo == null || pageNumInfo.trim().length() == 0) {
                    SpasLogger.info(serverName, "SPAS key page num is empty");
                    return;
                }

                try {
                    // Non-numeric text throws NumberFormatException, which is caught and logged
                    // below.
                    int num = Integer.parseInt(pageNumInfo.trim());
                    loadKeyPages(num);

                } catch (Exception e) {
                    SpasLogger.error(SpasLogCode.SPAS0056, serverName, "SPAS key page num parse error!", e);
                }

            } finally {
                secretLock.readLock().unlock();
            }
        }

    };

    private SecretListener secretListener = new SecretListener() {

        @Override
        public void updateSecret(long version, DESedeUtils decoder) {
            // 版本号相同，不需要更新
            if (version == secretVersion) {
                return;
            }

            if (version < secretVersion) {
                SpasLogger.warn(SpasLogCode.SPAS0083, serverName, "SPAS update invalid secret version " + version);
                return;
            }

            // Waits for running page listeners and blocks new ones until the table and listeners
            // are rebuilt.
            secretLock.writeLock().lock();
            try {
                // 移除旧key page num listener
                List<ManagerListener> pageNumListeners = diamond.getListeners("spas_key_page_num", "spas_info");
                for (ManagerListener listener : pageNumListeners) {
                    diamond.removeListener("spas_key_page_num", "spas_info", listener); // 将spas_key_page_num对应的监听器全部清除
                }
                removeDataId("spas_key_page_num", "spas_info");

                // 移除旧key page listener
                for (int i = 0; i < pageNum; i++) {
                    String dataId = getKeyPageDataId(i + 1);
                    List<ManagerListener> pageListeners = diamond.getListeners(dataId, "spas_info");
                    for (ManagerListener listener : pageListeners) {
                        diamond.removeListener(dataId, "spas_info", listener); // 将其都移除掉
                    }
                    removeDataId(dataId, "spas_info");
                }

                // 重置解码器
                keyDecoder = decoder;
                secretVersion = version;

                // 重新获取pair
                Map<String, AppSecret> newKeyPairs = new ConcurrentHashMap<String, AppSecret>();
                Map<String, Set<String>> newPageKeys = new ConcurrentHashMap<String, Set<String>>();
                for (int i = 0; i < pageNum; i++) {
                    String dataId = getKeyPageDataId(i + 1);
                    String keyInfo = null;
                    try {
                        keyInfo = diamond.getConfig(dataId, "spas_info", Constants.DIAMOND_TIME_OUT);
                    } catch (IOException e) {
                        SpasLogger.error(SpasLogCode.SPAS0054, serverName, "SPAS get key page " + dataId + " error!", e);
                    }
                    if (keyInfo == null || keyInfo.trim().length() == 0) {
                        SpasLogger.info(serverName, "SPAS key map " + dataId + " is empty");
                        continue;
                    }

                    Map<String, AppSecret> keyMap;
                    try {
                        keyMap = parseKeyMap(keyInfo);
                    } catch (Exception e) {
                        SpasLogger.error(SpasLogCode.SPAS0055, serverName, "SPAS key map " + dataId + " parse error!", e);
                        continue;
                    }
                    if (keyMap.isEmpty()) {
                        continue;
                    }

                    newKeyPairs.putAll(keyMap);
                    Set<String> keySet = new HashSet<String>();
                    keySet.addAll(keyMap.keySet());
                    newPageKeys.put(dataId, keySet);
                }

                // 替换新值
                keyPairs = newKeyPairs;
                pageKeys = newPageKeys;

                // 重新添加key page listener
                for (int i = 0; i < pageNum; i++) {
                    String dataId = getKeyPageDataId(i + 1);
                    diamond.addListeners(dataId, "spas_info", Arrays.asList(keyMapListener));
                    saveDataId(dataId, "spas_info");
                }

                diamond.addListeners("spas_key_page_num", "spas_info", Arrays.asList(pageNumListener));
                saveDataId("spas_key_page_num", "spas_info");

            } finally {
                secretLock.writeLock().unlock();
            }
        }

    };

    public DefaultAccountStore(String serverName) {
        this.serverName = serverName;
    }

    /**
     * Synchronized so concurrent calls cannot both load pages. The decoder and version are set
     * before loading because parseKeyMap decrypts with keyDecoder and getKeyPageDataId reads
     * secretVersion. A missing licence manager throws IllegalStateException, and exceptions from
     * the config read, the page-count parse or the page load leave inited false.
     */
    @Override
    public synchronized void init() throws Exception {
        SpasLicenceManager licenceManager = SpasLicenceManager.getInstance(serverName);
        if (licenceManager == null) {
            throw new IllegalStateException("SpasLicenceManager not initialized");
        }

        this.keyDecoder = licenceManager.getDataDecoder(); // 解码器
        this.secretVersion = licenceManager.getSecretVersion();

        if (!inited) {
            diamond = DiamondFactory.getDiamond(serverName);

            // Example: if the remote count is 8 and KEY_PAGE_NUM is smaller, pages 1..8 are
            // loaded; a smaller or empty remote count keeps KEY_PAGE_NUM.
            int pageMax = Constants.KEY_PAGE_NUM; // 初始化加载页数应该不小于此值
            String pageNumInfo = diamond.getConfig("spas_key_page_num", "spas_info", Constants.DIAMOND_TIME_OUT);
            if (pageNumInfo != null && pageNumInfo.trim().length() > 0) {
                int num = Integer.parseInt(pageNumInfo.trim());
                if (num > pageMax) {
                    pageMax = num;
                }
            }
            loadKeyPages(pageMax);

            // 监听
            List<ManagerListener> listeners = diamond.getListeners("spas_key_page_num", "spas_info");
            if (listeners == null || listeners.isEmpty()) {
                diamond.addListeners("spas_key_page_num", "spas_info", Arrays.asList(pageNumListener));
                saveDataId("spas_key_page_num", "spas_info");
            }

            inited = true;
        }

        // 监听密钥版本变更
        licenceManager.registerSecretListener(secretListener);

        // A cache size of 0, the default, disables the remote store; the expiry defaults to 600,
        // and a non-numeric value makes Integer.valueOf throw out of init.
        String sizeStr = SpasConfigLoader.getAppProperty(serverName, "spas.key.cache", "0");
        int cacheSize = Integer.valueOf(sizeStr);
        String expireStr = SpasConfigLoader.getAppProperty(serverName, "spas.key.expire", "600"); // 10分钟
        int cacheExpire = Integer.valueOf(expireStr);
        String serverHost = SpasConfigLoader.getAppProperty(serverName, "spas.key.server");
        if (cacheSize > 0 && serverHost != null && !serverHost.isEmpty()) {
            remoteKeyStore = new RemoteKeyStore(serverName, cacheSize, cacheExpire,
                    serverHost, licenceManager.getLicenceGetter());
        }
    }

    /**
     * Every listener found on the recorded ids is removed, not only this store's own, and the
     * record is then cleared; the key table itself is left as it is.
     */
    @Override
    public void free() {
        // 释放监听器
        synchronized (dataIds) {
            for (Map.Entry<String, Set<String>> entry : dataIds.entrySet()) {
                String group = entry.getKey();
                for (String dataId : entry.getValue()) {
                    List<ManagerListener> listeners = diamond.getListeners(dataId, group);
                    for (ManagerListener listener : listeners) {
                        diamond.removeListener(dataId, group, listener);
                    }
                }
            }
            dataIds.clear();
        }

        SpasLogger.info(serverName, this.getClass().getSimpleName() + " is freed");
    }

    @Override
    public AuthAccount getAccount(String accessKey) {
        // Null is handled here because ConcurrentHashMap.get throws on a null key.
        if (accessKey == null) {
            return null;
        }

        // 获取单个key
        AppSecret appSec = keyPairs.get(accessKey);
        if (appSec == null) {
            if (remoteKeyStore == null) { // 未启用远程应用密钥管理
                return null;
            }
            appSec = remoteKeyStore.getAppSecret(accessKey); // 从远端查询
            if (appSec == null) {
                return null;
            }
        }

        AuthAccount account = new AuthAccount();
        account.setSource(AccountSourceEnum.DEFAULT);
        account.setAccessKey(accessKey);
        account.setAppName(appSec.appName);
        // The uid is filled with the app name, since the key pages carry no separate uid.
        account.setUid(appSec.appName); // default适配
        account.setSecretKey(appSec.secretKey);
        return account;
    }

    /**
     * Unknown keys give false. Otherwise the signature is recomputed from the data with the stored
     * secret and compared by String.equals.
     */
    @Override
    public boolean verifySignature(String signature, String accessKey, byte[] data, SigningAlgorithm algorithm) {
        // 获取signKey
        String secretKey = getSecretKey(accessKey);
        if (secretKey == null) {
            return false;
        }

        // 计算签名
        String sign = SpasSigner.sign(data, secretKey, algorithm);

        // 比较签名，若相等验证成功
        return signature.equals(sign);
    }

    /**
     * The parameter shadows the field; examples are "..._key_relation_info_3" for version 0 and
     * "..._key_relation_info_3_7" for version 7.
     */
    private String getKeyPageDataId(int pageNum) {
        return "authority_" + serverName + "_key_relation_info_" + pageNum
                + (secretVersion == 0 ? "" : "_" + secretVersion);
    }

    /**
     * Assumes dataId starts with this store's page prefix; a bare prefix with no page number is
     * rejected.
     */
    private boolean validateKeyPageDataId(String dataId) {
        String pageSuffix = dataId.substring(("authority_" + serverName + "_key_relation_info_").length());
        if (pageSuffix.isEmpty()) {
            return false;
        }

        int verIndex = pageSuffix.indexOf("_");
        if (verIndex < 0) { // 不带版本号
            return (secretVersion == 0);
        }

        return pageSuffix.substring(verIndex).matches("_" + secretVersion);
    }

    /**
     * Same lookup order as getAccount: local table first, then the remote store when one exists.
     */
    private String getSecretKey(String accessKey) {
        if (accessKey == null) {
            return null;
        }

        AppSecret appSec = keyPairs.get(accessKey);
        if (appSec == null) {
            if (remoteKeyStore == null) { // 未启用远程应用密钥管理
                return null;
            }
            appSec = remoteKeyStore.getAppSecret(accessKey); // 从远端查询
            if (appSec == null) {
                return null;
            }
        }
        return appSec.secretKey;
    }

    /**
     * Loads only pages pageNum+1..pageMax, so with pageNum 2 and pageMax 5 it fetches pages 3, 4
     * and 5 in one batch.
     */
    private void loadKeyPages(int pageMax) throws IOException {
        if (this.pageNum >= pageMax) {
            return;
        }

        List<String> dataIds = new ArrayList<String>();
        for (int i = this.pageNum; i < pageMax; i++) {
            dataIds.add(getKeyPageDataId(i + 1));
        }
        String group = "spas_info";
        BatchHttpResult<ConfigInfoEx> response = diamond.batchGetConfigWithCache(dataIds, group, Constants.DIAMOND_BATCH_TIME_OUT);

        // Listeners are attached before the batch result is checked, so a failed batch still
        // leaves these pages watched.
        for (String dataId : dataIds) {
            List<ManagerListener> listeners = diamond.getListeners(dataId, group);
            if (!(listeners != null && !listeners.isEmpty())) {
                diamond.addListeners(dataId, group, Arrays.asList(keyMapListener));
                saveDataId(dataId, group);
            }
        }

        if (response.isSuccess() && response.getResult() != null) {
            for (ConfigInfoEx configInfo : response.getResult()) {
                String dataId = configInfo.getDataId();
                String keyInfo = configInfo.getContent();
                if (keyInfo == null || keyInfo.trim().length() == 0) {
                    SpasLogger.info(serverName, "SPAS key map " + dataId + " is empty");
                    continue;
                }

                // A parse error propagates out, leaving pageNum unchanged, so the same pages are
                // requested again on the next call.
                Map<String, AppSecret> keyMap = parseKeyMap(keyInfo);
                if (keyMap.isEmpty()) {
                    continue;
                }

                Set<String> keySet = new HashSet<String>();
                keySet.addAll(keyMap.keySet());

                synchronized (keyPairsLock) {
                    // A page listener may already have stored this page; its content is kept and
                    // the batch copy is dropped.
                    if (pageKeys.get(dataId) != null) {
                        // 该页已被加载
                        continue;
                    }
                    keyPairs.putAll(keyMap);
                    pageKeys.put(dataId, keySet);
                }
            }
            // Advanced only on a successful batch, so a failed batch is retried on the next call.
            this.pageNum = pageMax;

        } else {
            SpasLogger.error(SpasLogCode.SPAS0054, serverName, "SPAS get key pages error!");
        }
    }

    /**
     * Expects JSON shaped as {appName: {encryptedAccessKey: encryptedSecret}}. Both strings are
     * decrypted with the current keyDecoder, and pairs where either decrypts to null are dropped.
     * An access key listed under two apps keeps whichever entry the HashMap iteration reaches
     * last.
     */
    private Map<String, AppSecret> parseKeyMap(String keyInfo) {
        Map<String, AppSecret> keyMap = new HashMap<String, AppSecret>();
        Map<String, Map<String, String>> confMap = JSONObject.parseObject(
                keyInfo, new TypeReference<HashMap<String, Map<String, String>>>() {}); // appName => Map<accessKey, signKey>
        for (Map.Entry<String, Map<String, String>> appKeyMap : confMap.entrySet()) {
            Map<String, String> pairs = appKeyMap.getValue();
            for (Map.Entry<String, String> entry : pairs.entrySet()) {
                String accessKey = keyDecoder.decrypt(entry.getKey());
                String secretKey = keyDecoder.decrypt(entry.getValue());
                if (accessKey != null && secretKey != null) {
                    keyMap.put(accessKey, new AppSecret(appKeyMap.getKey(), secretKey));
                }
            }
        }
        return keyMap;
    }

    /**
     * Records a watched id so free can detach it later; each group's ids are kept in a TreeSet.
     */
    private void saveDataId(String dataId, String group) {
        synchronized (dataIds) {
            Set<String> ids = dataIds.get(group);
            if (ids == null) {
                ids = new TreeSet<String>();
                dataIds.put(group, ids);
            }
            ids.add(dataId);
        }
    }

    /**
     * Drops the whole group entry once its last id is removed, so free never walks empty groups.
     */
    private void removeDataId(String dataId, String group) {
        synchronized (dataIds) {
            Set<String> ids = dataIds.get(group);
            if (ids != null) {
                ids.remove(dataId);
                if (ids.isEmpty()) {
                    dataIds.remove(group);
                }
            }
        }
    }

}
