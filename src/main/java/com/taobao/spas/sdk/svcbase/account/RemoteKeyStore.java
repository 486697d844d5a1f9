/*
 * Resolves an access key to an application name and secret by first checking an in-memory LRU
 * cache and, on a miss, asking a remote account server over a signed HTTP POST. The inner getter
 * signs each JSON request body with the caller's own credential. It decrypts returned secrets with
 * a DESede decoder keyed by that credential's secret key, and rebuilds the decoder whenever the
 * credential's access key changes. When the cache refreshes entries, its refresher sends the
 * cached keys to a validate endpoint and drops those the server does not list back. A failed
 * lookup yields null, while a failed validation keeps every key.
 */
package com.taobao.spas.sdk.svcbase.account;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.spas.sdk.common.cache.BatchRefresher;
import com.taobao.spas.sdk.common.cache.ConcurrentLRUCache;
import com.taobao.spas.sdk.common.identity.SpasCredential;
import com.taobao.spas.sdk.common.log.SpasLogCode;
import com.taobao.spas.sdk.common.log.SpasRollingLogger;
import com.taobao.spas.sdk.common.sec.DESedeUtils;
import com.taobao.spas.sdk.common.sign.SpasSigner;
import com.taobao.spas.sdk.common.utils.SpasHttpClient;
import com.taobao.spas.sdk.svcbase.SpasSdkServiceBase;
import com.taobao.spas.sdk.svcbase.sec.SpasLicenceGetter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RemoteKeyStore {
    private RemoteKeyGetter keyGetter;
    /**
     * Maps a looked-up access key to its application name and decrypted secret; entries are only
     * added after a successful remote lookup.
     */
    private ConcurrentLRUCache<String, DefaultAccountStore.AppSecret> keyCache;
    private String serverName;

    class RemoteKeyGetter {
        private static final String API_GET_KEY_INFO = "/api/account/v1/getKeyInfo";
        private static final String API_VALIDATE_KEYS = "/api/account/v1/validateKeys";

        private static final String ENCODING = "UTF-8";

        private static final String API_VERSION_1_0 = "1.0";

        private static final String HD_ACCESSKEY = "X-Spas-Access-Key";
        private static final String HD_SIGNATURE = "X-Spas-Sign";

        private static final String RQ_VERSION = "spasVersion";
        private static final String RQ_TIMESTAMP = "spasTimestamp";
        private static final String RQ_SDKVERSION = "sdkVersion";
        private static final String RQ_ACCESSKEY = "accessKey";
        private static final String RQ_KEYS = "keys";

        private static final String RS_STATUS = "status";
        private static final String RS_CODE = "code";
        private static final String RS_CONTENT = "content";
        private static final String RS_NAME = "name";
        private static final String RS_SECRETKEY = "secretKey";
        private static final String RS_KEYS = "keys";

        String serverHost;
        SpasLicenceGetter licenceGetter;
        /**
         * Access key the current decoder was built for; volatile so the unlocked check in
         * getRemoteKeyInfo sees the latest value.
         */
        volatile String serverAk;
        volatile DESedeUtils decoder;


        RemoteKeyGetter(String serverHost, SpasLicenceGetter licenceGetter) {
            this.serverHost = serverHost;
            this.licenceGetter = licenceGetter;
        }

        /**
         * Returns null on every failure path: missing credential, decoder setup failure, transport
         * error, non-200 reply, non-zero status or code, or missing content. The result itself may
         * carry a null secret when the server sends none.
         */
        DefaultAccountStore.AppSecret getRemoteKeyInfo(String accessKey) {
            //获取调用时的spas的鉴权ak和sk
            SpasCredential cred = licenceGetter.getCredential();
            if (cred == null || cred.getAccessKey() == null || cred.getSecretKey() == null) return null;

            //初始化秘钥密钥
            if (!cred.getAccessKey().equals(this.serverAk)) {
                // Double-checked locking ensures only one thread rebuilds the decoder after a
                // credential change, while other threads skip the lock once serverAk matches.
                synchronized (this) {
                    if (!cred.getAccessKey().equals(this.serverAk)) {
                        // serverAk is set only once the decoder works, so a failed init is retried
                        DESedeUtils decoder = new DESedeUtils();
                        // 2: decrypt mode
                        if (! decoder.init(2, cred.getSecretKey())) {
                            SpasRollingLogger.error(SpasLogCode.SPAS0090,
                                    RemoteKeyStore.this.serverName,
                                    "Failed to initialize key decoder");
                            return null;
                        }
                        // The decoder is written before serverAk, so a thread that sees the new
                        // serverAk also sees the matching decoder.
                        this.decoder = decoder;
                        this.serverAk = cred.getAccessKey();
                    }
                }
            }

            //初始化请求正文
            JSONObject body = new JSONObject();
            body.put(RQ_VERSION, API_VERSION_1_0);
            // The timestamp is part of the signed content, so every request is signed over a
            // different string.
            body.put(RQ_TIMESTAMP, System.currentTimeMillis());
            body.put(RQ_SDKVERSION, SpasSdkServiceBase.getVersion());
            body.put(RQ_ACCESSKEY, accessKey);

            //初始化请求签名
            final String requestContent = body.toJSONString();
            // The signature covers this exact serialized string, which is also the body that is
            // posted; serializing the body again after signing could produce text the signature
            // does not match.
            final String signature = SpasSigner.sign(requestContent, cred.getSecretKey());

            //初始化请求头
            Map<String,String> headers = new HashMap<String, String>();
            headers.put(HD_ACCESSKEY, cred.getAccessKey());
            headers.put(HD_SIGNATURE, signature);

            SpasHttpClient.HttpResult res;
            String url = (serverHost.startsWith("http") ? "" : "http://") + serverHost + API_GET_KEY_INFO;
            try {
                res = SpasHttpClient.httpPostJson(url, headers, requestContent, ENCODING);
            } catch (Exception e) {
                SpasRollingLogger.error(SpasLogCode.SPAS0130,
                        RemoteKeyStore.this.serverName, "Failed to send get key info request", e);
                return null;
            }
            //非法的http请求返回码
            if (res.code != 200) {
                SpasRollingLogger.error(SpasLogCode.SPAS0133,
                        RemoteKeyStore.this.serverName, "Get key info request return " + res.code);
                return null;
            }
            JSONObject obj = JSON.parseObject(res.content);
            //非法的http正文
            String statusCode = obj.getString(RS_STATUS);
            String errorCode = obj.getString(RS_CODE);
            // Both fields must read as the string "0". A numeric 0 in the JSON also reads as "0",
            // and a missing field reads as null and fails the check.
            if (!"0".equals(statusCode) || !"0".equals(errorCode)) {
                SpasRollingLogger.error(SpasLogCode.SPAS0132,
                        RemoteKeyStore.this.serverName, "Get key info failed with status " +
                        statusCode + " code " + errorCode);
                return null;
            }
            JSONObject cont = obj.getJSONObject(RS_CONTENT);
            if (cont == null) {
                SpasRollingLogger.error(SpasLogCode.SPAS0131,
                        RemoteKeyStore.this.serverName, "Get key info response content null");
                return null;
            }
            String appName = cont.getString(RS_NAME);
            String appSecretKey = cont.getString(RS_SECRETKEY);
            // An absent or empty secret becomes null instead of being passed to the decoder.
            // Otherwise the secret is decrypted with the decoder set up above.
            if (appSecretKey != null && !appSecretKey.isEmpty())
                appSecretKey = this.decoder.decrypt(appSecretKey);
            else appSecretKey = null;
            return new DefaultAccountStore.AppSecret(appName, appSecretKey);
        }

        /**
         * Fails open: on a missing credential, transport error, bad status or missing content it
         * returns the input set unchanged, so no cached entry is dropped. Only a successful
         * response narrows the set.
         */
        Set<String> validateRemoteKeys(Set<String> keys) {
            if (keys == null || keys.isEmpty()) return keys;

            //获取调用时的spas的鉴权ak和sk
            SpasCredential cred = licenceGetter.getCredential();
            if (cred == null || cred.getAccessKey() == null || cred.getSecretKey() == null) return keys;

            //初始化请求正文
            JSONObject body = new JSONObject();
            body.put(RQ_VERSION, API_VERSION_1_0);
            body.put(RQ_TIMESTAMP, System.currentTimeMillis());
            body.put(RQ_SDKVERSION, SpasSdkServiceBase.getVersion());
            // The set is serialized as a JSON array under "keys".
            body.put(RQ_KEYS, keys);

            //初始化请求签名
            final String requestContent = body.toJSONString();
            final String signature = SpasSigner.sign(requestContent, cred.getSecretKey());

            //初始化请求头
            Map<String,String> headers = new HashMap<String, String>();
            headers.put(HD_ACCESSKEY, cred.getAccessKey());
            headers.put(HD_SIGNATURE, signature);

            SpasHttpClient.HttpResult res;
            String url = (serverHost.startsWith("http") ? "" : "http://") + serverHost + API_VALIDATE_KEYS;
            try {
                res = SpasHttpClient.httpPostJson(url, headers, requestContent, ENCODING);
            } catch (Exception e) {
                SpasRollingLogger.error(SpasLogCode.SPAS0134,
                        RemoteKeyStore.this.serverName, "Failed to send validate keys request", e);
                return keys;
            }
            //非法的http请求返回码
            if (res.code != 200) {
                SpasRollingLogger.error(SpasLogCode.SPAS0137,
                        RemoteKeyStore.this.serverName, "Validate keys request return " + res.code);
                return keys;
            }
            JSONObject obj = JSON.parseObject(res.content);
            //非法的http正文
            String statusCode = obj.getString(RS_STATUS);
            String errorCode = obj.getString(RS_CODE);
            if (!"0".equals(statusCode) || !"0".equals(errorCode)) {
                SpasRollingLogger.error(SpasLogCode.SPAS0136,
                        RemoteKeyStore.this.serverName, "Validate keys failed with status " +
                        statusCode + " code " + errorCode);
                return keys;
            }
            JSONObject cont = obj.getJSONObject(RS_CONTENT);
            if (cont == null) {
                SpasRollingLogger.error(SpasLogCode.SPAS0135,
                        RemoteKeyStore.this.serverName, "Validate keys response content null");
                return keys;
            }
            JSONArray arr = cont.getJSONArray(RS_KEYS);
            Set<String> validKeys = new HashSet<String>();
            // A missing "keys" array yields an empty set, which marks every submitted key invalid.
            // Null and empty entries are skipped. Example: the server returns ["b", "", "d"], so
            // the result is {b, d}, which can include keys that were never submitted.
            if (arr != null) for (int i = 0; i < arr.size(); ++i) {
                String validKey = arr.getString(i);
                if (validKey == null || validKey.isEmpty()) continue;
                validKeys.add(validKey);
            }
            return validKeys;
        }
    }

    /**
     * The name labels log entries, capacity and expire are passed to the cache, and serverHost and
     * licenceGetter go to the remote getter.
     */
    public RemoteKeyStore(String name, int capacity, long expire, String serverHost,
                          SpasLicenceGetter licenceGetter) {
        this.serverName = name;
        this.keyGetter = new RemoteKeyGetter(serverHost, licenceGetter);
        this.keyCache = new ConcurrentLRUCache<String, DefaultAccountStore.AppSecret>(
                capacity, expire, 10, new BatchRefresher<String, DefaultAccountStore.AppSecret>() {
            @Override
            public Map<String, DefaultAccountStore.AppSecret> batchRefresh(Map<String, DefaultAccountStore.AppSecret> keys) {
                // The refresher works on a copy, so retainAll below does not modify the map the
                // cache handed in.
                Map<String, DefaultAccountStore.AppSecret> res = new HashMap<String, DefaultAccountStore.AppSecret>(keys);
                Set<String> validKeys = keyGetter.validateRemoteKeys(keys.keySet());
                // Intersects the cached keys with the server's answer. Example: cached {a, b, c},
                // server says {b, d}, so only b is returned. When validation fails open, all of a,
                // b and c are kept.
                res.keySet().retainAll(validKeys);
                return res;
            }

            @Override
            public int getBatchLimit() {
                // Tells the cache the batch limit for this refresher, which is 100.
                return 100;
            }
        });
    }

    /**
     * Cache-first lookup. Null results are not cached, so each lookup of an unknown key, or of a
     * key whose fetch keeps failing, goes to the server again. Two threads that miss at the same
     * time may both fetch, and the later put replaces the earlier one.
     */
    public DefaultAccountStore.AppSecret getAppSecret(String accessKey) {
        //查询内存缓存
        DefaultAccountStore.AppSecret app = this.keyCache.get(accessKey);
        if (app == null) {
            //内存缓存取不到,查询远端
            app = this.keyGetter.getRemoteKeyInfo(accessKey);
            if (app != null) {
                this.keyCache.put(accessKey, app);
            }
        }
        return app;
    }
}
