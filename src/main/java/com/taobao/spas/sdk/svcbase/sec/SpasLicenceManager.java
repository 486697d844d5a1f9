/*
 * Keeps one manager per server name, holding the current secret version and a decoder built from
 * the licence's decrypt key. init must run first: it reads the version from the config service,
 * registers a push listener on that data id, fetches the licence, and stores the getter. A pushed
 * higher version goes through upgradeSecret, which fetches the licence again, rebuilds the decoder
 * and notifies registered SecretListeners. If no licence comes back, upgradeSecret retries every
 * 30 seconds on a daemon timer. free drops the timer and the listeners, while freeInstance only
 * drops the map entry.
 */
package com.taobao.spas.sdk.svcbase.sec;

import com.taobao.dauth.client.impl.DiamondEnv;
import com.taobao.dauth.manager.ManagerListener;
import com.taobao.dauth.manager.ManagerListenerAdapter;
import com.taobao.spas.sdk.common.SpasException;
import com.taobao.spas.sdk.common.config.SpasConfigLoader;
import com.taobao.spas.sdk.common.identity.SpasCredential;
import com.taobao.spas.sdk.common.identity.SpasCredentialLoader;
import com.taobao.spas.sdk.common.log.SpasLogCode;
import com.taobao.spas.sdk.common.log.SpasLogger;
import com.taobao.spas.sdk.common.sec.DESedeUtils;
import com.taobao.spas.sdk.svcbase.conf.DiamondFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class SpasLicenceManager {
    /**
     * 30,000 ms, used both as the first delay and as the period of the retry timer.
     */
    private static final long RETRY_DELAY = 30 * 1000;
    private static ConcurrentHashMap<String, SpasLicenceManager> instances = new ConcurrentHashMap<String, SpasLicenceManager>();
    private String serverName;
    private SpasLicenceGetter licenceGetter;
    private DESedeUtils dataDecoder;
    /**
     * Volatile so getSecretVersion can read it without the lock. The writes in init, upgradeSecret
     * and the blank-push reset all hold the instance lock. 0 means no version is known yet.
     */
    private volatile long secretVersion = 0;
    /**
     * Both adding and iterating happen under the instance lock (registerSecretListener and
     * upgradeSecret are synchronized).
     */
    private List<SecretListener> secretListeners = new ArrayList<SecretListener>();
    /**
     * At most one pending retry; it is cancelled at the start of every upgradeSecret and by free.
     */
    private Timer retryTimer;

    /**
     * One listener per manager; init attaches it only when the data id has no listeners yet.
     */
    private ManagerListener secretVersionListener = new ManagerListenerAdapter() {
        public void receiveConfigInfo(String configInfo) {
            // A blank push resets the version to 0, so the next numeric push of any positive
            // version triggers an upgrade.
            if (configInfo == null || configInfo.trim().length() == 0) {
                SpasLogger.info("Secret version is empty for " + serverName);
                // After any upgrade that is running, so that this later push is not undone
                synchronized (SpasLicenceManager.this) {
                    secretVersion = 0;
                }
            }
            else {
                try {
                    // Non-numeric content throws NumberFormatException, which is logged below.
                    // This read of secretVersion is unlocked; upgradeSecret checks again under the
                    // lock.
                    long newVersion = Long.parseLong(configInfo);
                    // Example: with version 5 installed, a push of 3 is only logged and the
                    // decoder is kept, while a push of 5 does nothing.
                    if (newVersion < secretVersion) {
                        SpasLogger.error(SpasLogCode.SPAS0006, "Secret version is degraded for " + serverName);
                    }
                    else if (newVersion > secretVersion) {
                        upgradeSecret(newVersion);
                    }
                }
                catch (Exception ex) {
                    SpasLogger.error(SpasLogCode.SPAS0037, "Secret version error for " + serverName, ex);
                }
            }
        }
    };

    /**
     * Synchronized, so push handling, retries, init and the blank reset never interleave.
     */
    private synchronized void upgradeSecret(final long newVersion) throws Exception {
        // Cancelling first lets any newer call, including the retry task itself, replace a pending
        // retry; the retry task may then schedule a fresh timer.
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }
        // A retry for version 7 that runs after 8 is already installed stops here.
        if (newVersion <= secretVersion) {
            return;
        }
        // licenceGetter is set only by a successful init, so an upgrade before that fails here and
        // the exception is logged by the caller. A getter that throws is retried like one that
        // answers null.
        SpasLicence licence = null;
        try {
            licence = licenceGetter.getLicence(); // 获取授权码
        } catch (Exception ex) {
            if (licenceGetter == null) {
                throw ex;
            }
            SpasLogger.error(SpasLogCode.SPAS0036, serverName, "Failed to get licence for secret version "
                    + newVersion + " for " + serverName, ex);
        }
        if (licence == null) {
            SpasLogger.warn(SpasLogCode.SPAS0066, serverName, "Schedule retry get secret version "
                    + newVersion + " for " + serverName);
            // The daemon timer does not keep the JVM alive. It keeps firing until a licence
            // arrives, a newer call cancels it, or free runs.
            retryTimer = new Timer(true);
            retryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        upgradeSecret(newVersion);
                    }
                    catch (Exception ex) {
                        SpasLogger.error(SpasLogCode.SPAS0036, serverName, "Failed to upgrade secret version "
                                + newVersion + " for " + serverName, ex);
                    }
                }
            }, RETRY_DELAY, RETRY_DELAY);
            return;
        }
        DESedeUtils decoder = new DESedeUtils();
        // A decoder that fails to initialize throws. The old decoder and version stay in place,
        // and no retry is scheduled.
        if (!decoder.init(2, licence.getDecryptKey())) { // 用des3做解密工具
            throw new SpasException("Failed to init decoder for secret version " + newVersion + " for " + serverName);
        }
        // 更新解密工具和密钥版本
        dataDecoder = decoder;
        secretVersion = newVersion;
        // 通知所有监听者密钥更新
        for (SecretListener listener : secretListeners) {
            listener.updateSecret(newVersion, decoder);
        }
    }

    /**
     * Returns the licence code. When the env or the licence is unavailable, it returns null,
     * unless spas.auth.strict is "Y", in which case it throws SpasException. The credential loader
     * reads from the getter on every call, but DiamondFactory uses it only if this call creates
     * the env.
     */
    public synchronized String init(SpasLicenceGetter licenceGetter) throws Exception {
        boolean strict = "Y".equalsIgnoreCase(SpasConfigLoader.getAppProperty(serverName, "spas.auth.strict"));
        DiamondEnv diamond = DiamondFactory.getDiamond(serverName, new SpasCredentialLoader() {
            @Override
            public SpasCredential getCredential() {
                return licenceGetter.getCredential();
            }
        });
        if (diamond == null) {
            if (strict) {
                throw new SpasException("Failed to get diamond env");
            }
            return null;
        }
        // 申请管理端统一下发的密钥版本
        String dataId = "authority_" + serverName + "_secret_version";
        String group = "spas_info";
        String content = diamond.getConfig(dataId, group, 3000);
        long version = secretVersion;
        // Null or empty content keeps the current version, which is 0 on a fresh manager.
        // Non-numeric content throws NumberFormatException out of init in either mode.
        if (content != null && !content.isEmpty()) {
            version = Long.parseLong(content);
        }
        List<ManagerListener> listeners = diamond.getListeners(dataId, group);
        // Adding only when none exist prevents a repeated init from registering twice. The
        // listener is attached before the licence is fetched, so if init later returns null,
        // pushes reach upgradeSecret with no getter and are logged as errors.
        if (listeners == null || listeners.isEmpty()) {
            diamond.addListeners(dataId, group, Arrays.asList(new ManagerListener[] { secretVersionListener }));
        }
        // 获取授权码
        SpasLicence licence = null;
        try {
            licence = licenceGetter.getLicence();
        }
        catch (Exception ex) {
            // In non-strict mode the exception is dropped and the null licence leads to a null
            // return.
            if (strict) {
                if (ex instanceof SpasException) {
                    throw ex;
                }
                throw new SpasException("Failed to get licence, cause:" + ex.getMessage(), ex);
            }
        }
        if (licence == null) {
            if (strict) {
                throw new SpasException("Failed to get licence");
            }
            return null;
        }
        // 初始化解密工具
        DESedeUtils decoder = new DESedeUtils();
        decoder.init(2, licence.getDecryptKey());
        dataDecoder = decoder;
        // 更新密钥版本和授权码获取器
        secretVersion = version;
        this.licenceGetter = licenceGetter;
        // 返回授权码
        return licence.getLicenceCode();
    }

    /**
     * Cancels a pending retry and detaches every listener on the version data id, not just this
     * manager's; the instance itself stays in the map until freeInstance.
     */
    public void free() {
        synchronized (this) {
            if (retryTimer != null) {
                retryTimer.cancel();
                retryTimer = null;
            }
        }
        // Called without a loader, this returns the cached env for this name's key, or tries to
        // build one and logs the missing credential.
        DiamondEnv diamond = DiamondFactory.getDiamond(serverName);
        if (diamond == null) {
            return;
        }
        String dataId = "authority_" + serverName + "_secret_version";
        String group = "spas_info";
        List<ManagerListener> listeners = diamond.getListeners(dataId, group);
        if (listeners != null) {
            for (ManagerListener listener : listeners) {
                diamond.removeListener(dataId, group, listener);
            }
        }
        SpasLogger.info(serverName, this.getClass().getSimpleName() + " is freed");
    }

    /**
     * Private; instances are obtained only through getInstance.
     */
    private SpasLicenceManager(String serverName) {
        this.serverName = serverName;
    }

    /**
     * When two threads race, putIfAbsent decides which object wins, and both get the one in the
     * map. The constructor only stores the name, so discarding the losing object costs nothing.
     */
    public static SpasLicenceManager getInstance(String serverName) {
        SpasLicenceManager instance = instances.get(serverName);
        if (instance == null) {
            instance = new SpasLicenceManager(serverName);
            SpasLicenceManager prev = instances.putIfAbsent(serverName, instance);
            if (prev != null) {
                instance = prev;
            }
        }
        return instance;
    }

    /**
     * Only removes the map entry; the retry timer and push listener remain until free is called.
     */
    public static SpasLicenceManager freeInstance(String serverName) {
        return instances.remove(serverName);
    }

    public SpasLicenceGetter getLicenceGetter() {
        return licenceGetter;
    }

    public DESedeUtils getDataDecoder() {
        return dataDecoder;
    }

    public long getSecretVersion() {
        return secretVersion;
    }

    /**
     * A listener added late is not told the current version; it sees only later upgrades.
     * getDataDecoder and getSecretVersion give the current state.
     */
    public synchronized void registerSecretListener(SecretListener listener) {
        secretListeners.add(listener);
    }
}
