/*
 * Keeps an in-memory table from access key to app name and secret key, loaded as numbered pages
 * from a Diamond configuration group and used to check request signatures. init reads the page
 * count, loadKeyPages fetches each page, and parseKeyMap decrypts its entries into keyPairs, while
 * pageKeys records which access keys came from which page. Listeners on the page count and on each
 * page reload data when it changes, and updates to both maps are done together under keyPairsLock.
 * The verifySignature overloads turn their input into bytes, time the check when statistics are
 * on, and share one checking routine that honours the current authority level.
 */
package com.taobao.spas.sdk.svcbase.conf;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.taobao.diamond.client.impl.DiamondEnv;
import com.taobao.diamond.manager.ManagerListener;
import com.taobao.diamond.manager.ManagerListenerAdapter;
import com.taobao.diamond.manager.SharedManagerListenerAdapter;
import com.taobao.spas.sdk.common.log.SpasLogger;
import com.taobao.spas.sdk.common.param.ParamNode;
import com.taobao.spas.sdk.common.param.SortedParamList;
import com.taobao.spas.sdk.common.sign.SigningAlgorithm;
import com.taobao.spas.sdk.common.sign.SpasSigner;
import com.taobao.spas.sdk.svcbase.Constants;
import com.taobao.spas.sdk.svcbase.sec.SpasDecoder;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AccessKeySecretKeyCenter {
    /**
     * Created when the class loads; callers reach it through getInstance and the static helpers,
     * and must call init before any keys exist.
     */
    private static AccessKeySecretKeyCenter instance = new AccessKeySecretKeyCenter();

    private DiamondEnv diamond = null;
    /**
     * Number of pages already loaded; loadKeyPages only fetches pages numbered above it and then
     * raises it.
     */
    private volatile int pageNum = 0;
    private String serviceName;

    class AppSecret {
        public String appName;
        public String secretKey;

        public AppSecret(String aName, String aKey) {
            appName = aName;
            secretKey = aKey;
        }
    }

    // 保存所有client的<accessKey, secretKey>映射对
    private volatile Map<String, AppSecret> keyPairs = new ConcurrentHashMap<String, AppSecret>();
    /**
     * Held while keyPairs and pageKeys change together, so a page's key set and the keys it
     * contributed stay in step between listener callbacks and loadKeyPages.
     */
    private Object keyPairsLock = new Object();

    // 保存每一页<accessKey, secretKey>映射关系对应的所有accessKey，用于该页其它accessKey删除的处理
    private Map<String, Set<String>> pageKeys = new ConcurrentHashMap<String, Set<String>>();

    /**
     * Called on a page's dataId when its content changes. New entries are added first, then keys
     * that were in the old version of that page but not in the new one are removed. For example,
     * old keys {a, b} and new keys {b, c} end with b and c kept or replaced and a deleted.
     */
    private SharedManagerListenerAdapter keyMapListener = new SharedManagerListenerAdapter() {
        public void innerReceive(String dataId, String group, String configInfo) {
            if (configInfo == null || configInfo.trim().length() == 0) {
                SpasLogger.warn("spas key map " + dataId + " is empty!");
                return;
            }

            try {
                Map<String, AppSecret> keyMap = parseKeyMap(configInfo);
                Set<String> keySet = new HashSet<String>();
                keySet.addAll(keyMap.keySet());

                synchronized (keyPairsLock) {
                    keyPairs.putAll(keyMap);
                    Set<String> oldKeySet = pageKeys.get(dataId);
                    pageKeys.put(dataId, keySet);

                    // 得到本次diamond重新获得数据时，在新数据中没有的旧数据
                    if (oldKeySet != null) {
                        // The old set is a private copy held only in pageKeys, so trimming it here
                        // in place is safe because it has just been replaced.
                        oldKeySet.removeAll(keySet);
                        for (String key : oldKeySet) {
                            keyPairs.remove(key);
                        }
                    }
                }
            } catch (Exception e) {
                SpasLogger.error("spas key map " + dataId + " error!", e);
            }
        }
    };

    /**
     * The page count may only grow in effect: loadKeyPages returns at once if the new number is
     * not above pageNum, so a smaller count neither unloads pages nor detaches their listeners.
     */
    private ManagerListener pageNumListener = new ManagerListenerAdapter() {
        public void receiveConfigInfo(String pageNumInfo) {
            if (pageNumInfo == null || pageNumInfo.trim().length() == 0) {
                SpasLogger.info("spas key page num is empty");
                return;
            }

            try {
                int num = Integer.parseInt(pageNumInfo.trim());
                // With init false, a failed page fetch is logged and that page is left empty
                // instead of aborting the rest.
                loadKeyPages(num, false);
            } catch (Exception e) {
                SpasLogger.error("spas key page num error!", e);
            }
        }
    };

    private AccessKeySecretKeyCenter() {}

    public static AccessKeySecretKeyCenter getInstance() {
        return instance;
    }

    public static String getSecretKey(String accessKey) {
        return instance.getSecretKeyInner(accessKey);
    }

    /**
     * Returns null for a null or unknown access key, which the verification path treats as a
     * missing key.
     */
    public String getSecretKeyInner(String accessKey) {
        if (accessKey == null)
            return null;
        AppSecret appSec = keyPairs.get(accessKey);
        if (appSec == null)
            return null;
        return appSec.secretKey;
    }

    public static String getAppName(String accessKey) {
        return instance.getAppNameInner(accessKey);
    }

    public String getAppNameInner(String accessKey) {
        if (accessKey == null)
            return null;
        AppSecret appSec = keyPairs.get(accessKey);
        if (appSec == null)
            return null;
        return appSec.appName;
    }

    /**
     * Parameters go through SortedParamList so that the signed bytes do not depend on the order
     * the caller passed them in.
     */
    public boolean verifySignature(String signature, String accessKey, List<ParamNode> parameters, String restrictName, String version,
            SigningAlgorithm algorithm) {
        // These early returns repeat the level checks in verifySignatureImplement, so a skipped
        // check also skips sorting and timing.
        if (!AuthorityLevelCenter.needVerifySign())
            return true;
        if (AuthorityLevelCenter.getAuthLevel() == Constants.AUTHLEVEL_LIMITED
                && !RestrictListCenter.getInstance().isRestricted(restrictName))
            return true;

        if (AuthorityLevelCenter.getAuthLevel() <= Constants.AUTHLEVEL_STANDBY)
            return true;

        boolean doStatistic = StatisticCenter.isEnabled();
        long startNS = 0;

        if (doStatistic)
            startNS = System.nanoTime();

        SortedParamList paramList = new SortedParamList();
        paramList.addAll(parameters);
        byte[] data = paramList.toString().getBytes(SpasSigner.UTF8);
        boolean res = verifySignatureImplement(signature, accessKey, data, restrictName, version, algorithm);

        if (doStatistic) {
            long endNS = System.nanoTime();
            StatisticCenter.countVerifySignature(endNS - startNS);
        }

        return res;
    }


    /**
     * A null string is passed on as null bytes, so the shared routine decides between accepting
     * and rejecting just as it does for empty data.
     */
    public boolean verifySignature(String signature, String accessKey, String data, String restrictName, String version, SigningAlgorithm algorithm) {
        if (!AuthorityLevelCenter.needVerifySign())
            return true;
        if (AuthorityLevelCenter.getAuthLevel() == Constants.AUTHLEVEL_LIMITED
                && !RestrictListCenter.getInstance().isRestricted(restrictName))
            return true;

        if (AuthorityLevelCenter.getAuthLevel() <= Constants.AUTHLEVEL_STANDBY)
            return true;

        boolean doStatistic = StatisticCenter.isEnabled();
        long startNS = 0;

        if (doStatistic)
            startNS = System.nanoTime();

        boolean res = verifySignatureImplement(signature, accessKey, data == null ? null : data.getBytes(SpasSigner.UTF8),
            restrictName, version, algorithm);
        
        if (doStatistic) {
            long endNS = System.nanoTime();
            StatisticCenter.countVerifySignature(endNS - startNS);
        }

        return res;
    }

    /**
     * Skips any level checks of its own, so timing is recorded even when verifySignatureImplement
     * returns early on the level.
     */
    public boolean verifySignature(String signature, String accessKey, byte[] data, String restrictName, String version, SigningAlgorithm algorithm) {
        boolean doStatistic = StatisticCenter.isEnabled();
        long startNS = 0, endNS = 0;

        if (doStatistic)
            startNS = System.nanoTime();

        boolean res = verifySignatureImplement(signature, accessKey, data, restrictName, version, algorithm);

        if (doStatistic) {
            endNS = System.nanoTime();
            StatisticCenter.countVerifySignature(endNS - startNS);
        }

        return res;
    }

    /**
     * Checks run in order: signing turned off, then a LIMITED level with a name that is not
     * restricted, then STANDBY or below, all of which accept. Only after these are the inputs and
     * the key examined.
     */
    private boolean verifySignatureImplement(String signature, String accessKey, byte[] data, 
            String restrictName, String version, SigningAlgorithm algorithm) {
        if (!AuthorityLevelCenter.needVerifySign())
            return true;
        if (AuthorityLevelCenter.getAuthLevel() == Constants.AUTHLEVEL_LIMITED
                && !RestrictListCenter.getInstance().isRestricted(restrictName))
            return true;

        if (AuthorityLevelCenter.getAuthLevel() <= Constants.AUTHLEVEL_STANDBY)
            return true;

        // Missing or blank input, or a missing algorithm, is rejected only above the WATCH level;
        // at WATCH or below the request still passes.
        if (accessKey == null || accessKey.trim().isEmpty() || data == null || data.length == 0 
                || signature == null || signature.trim().isEmpty() || algorithm == null) {
            if (AuthorityLevelCenter.getAuthLevel() <= Constants.AUTHLEVEL_WATCH)
                return true;
            return false;
        }

        String secretKey = getSecretKeyInner(accessKey);
        if (secretKey == null) {
            if (AuthorityLevelCenter.getAuthLevel() <= Constants.AUTHLEVEL_WATCH)
                return true;
            return false;
        }

        // The expected signature is worked out from the data bytes and the stored secret, then
        // compared to the caller's string exactly, including case.
        String sign = SpasSigner.sign(data, secretKey, algorithm);
        boolean match = signature.equals(sign);
        if (!match && AuthorityLevelCenter.getAuthLevel() <= Constants.AUTHLEVEL_WATCH)
            match = true;


        return match;
    }

    /**
     * serviceName must be set before loadKeyPages, because it forms each page's dataId.
     */
    public void init(String serverName) throws IOException {
        diamond = DiamondFactory.getDiamond();
        serviceName = serverName;

        int pageMax = Constants.KEY_PAGE_NUM;
        String pageNumInfo = diamond.getConfig("spas_key_page_num", "spas_info", Constants.DIAMOND_TIME_OUT);
        if (pageNumInfo != null && pageNumInfo.trim().length() > 0) {
            int num = Integer.parseInt(pageNumInfo.trim());
            // The configured count can only raise the page count above Constants.KEY_PAGE_NUM; a
            // lower value is ignored.
            if (num > pageMax) {
                pageMax = num;
            }
        }

        // With init true, an IOException on any page fetch propagates out of init.
        loadKeyPages(pageMax, true);
        
        // The count listener is only added if none is registered yet, so repeated init calls do
        // not attach it twice.
        List<ManagerListener> listeners = diamond.getListeners("spas_key_page_num", "spas_info");
        if (listeners == null || listeners.isEmpty()) {
            diamond.addListeners("spas_key_page_num", "spas_info", Arrays.asList(pageNumListener));
        }
    }

    /**
     * Fetches all pending pages first and parses them afterwards. For example, with pageNum 2 and
     * pageMax 5, it reads dataIds ending in _3, _4 and _5 into keyInfos[2..4].
     */
    private void loadKeyPages(int pageMax, boolean init) throws IOException {
        if (pageNum >= pageMax) {
            return;
        }

        String dataIdPrefix = "authority_" + serviceName + "_key_relation_info_";
        String[] keyInfos = new String[pageMax];

        // Each page gets keyMapListener even if its fetch failed or came back empty, so later
        // content for that page still arrives.
        for (int i = pageNum; i < pageMax; i++) {
            String dataId = dataIdPrefix + (i + 1);
            try {
                keyInfos[i] = diamond.getConfig(dataId, "spas_info", Constants.DIAMOND_TIME_OUT);
            } catch (IOException e) {
                if (init) {
                    throw e;
                }
                SpasLogger.error("spas get " + dataId + " error!", e);
            }
            
            List<ManagerListener> listeners = diamond.getListeners(dataId, "spas_info");
            if (listeners == null || listeners.isEmpty()) {
                diamond.addListeners(dataId, "spas_info", Arrays.asList(keyMapListener));
            }
        }

        for (int i = pageNum; i < pageMax; i++) {
            String dataId = dataIdPrefix + (i + 1);
            String keyInfo = keyInfos[i];

            if (keyInfo == null || keyInfo.trim().length() == 0) {
                SpasLogger.warn("spas key map " + dataId + " is empty!");
                continue;
            }

            Map<String, AppSecret> keyMap = parseKeyMap(keyInfo);
            if (!keyMap.isEmpty()) {
                Set<String> keySet = new HashSet<String>();
                keySet.addAll(keyMap.keySet());

                synchronized (keyPairsLock) {
                    // If a listener callback has already filled this page, the version fetched
                    // here may be older, so it is dropped.
                    if (pageKeys.get(dataId) == null) {
                        keyPairs.putAll(keyMap);
                        pageKeys.put(dataId, keySet);
                    }
                }
            }
        }

        // Set even when some pages were empty or failed, so those pages are never fetched here
        // again and can only be filled by their listener.
        pageNum = pageMax;
    }

    /**
     * Expects JSON of the form {appName: {encryptedAccessKey: encryptedSecretKey, ...}, ...} and
     * returns decrypted access keys mapped to their app and secret.
     */
    private Map<String, AppSecret> parseKeyMap(String keyInfo) {
        Map<String, AppSecret> keyMap = new HashMap<String, AppSecret>();
        Map<String, Map<String, String>> confMap = JSONObject.parseObject(keyInfo,
                new TypeReference<HashMap<String, Map<String, String>>>() {});

        for (Map.Entry<String, Map<String, String>> appKeyMap : confMap.entrySet()) {
            Map<String, String> pairs = appKeyMap.getValue();
            for (Map.Entry<String, String> entry : pairs.entrySet()) {
                // An entry where either part decrypts to null is dropped. If the same access key
                // appears under two apps, the one met later in HashMap order wins.
                String accessKey = SpasDecoder.decrypt(entry.getKey());
                String secretKey = SpasDecoder.decrypt(entry.getValue());

                if (accessKey != null && secretKey != null)
                    keyMap.put(accessKey, new AppSecret(appKeyMap.getKey(), secretKey));
            }
        }
        return keyMap;
    }

}
