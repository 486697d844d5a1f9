/*
 * Keeps one service base per server name and routes authority and signature checks to it. Each
 * instance builds nine centers that share its server name and a reference back to it. Callers get
 * an instance from getInstance, may register account stores and an auth service, then call init,
 * which takes a group id from the licence manager and loads every center with it. While
 * authorization is off, the instance checks pass without consulting the centers, and free releases
 * the centers in the reverse of init order.
 */
package com.taobao.spas.sdk.svcbase;

import com.taobao.spas.sdk.common.log.SpasLogger;
import com.taobao.spas.sdk.common.service.AccountSourceEnum;
import com.taobao.spas.sdk.common.service.AccountStore;
import com.taobao.spas.sdk.common.service.AuthAccount;
import com.taobao.spas.sdk.common.service.AuthParams;
import com.taobao.spas.sdk.common.service.AuthService;
import com.taobao.spas.sdk.common.service.SignParams;
import com.taobao.spas.sdk.common.service.SpasAuthorityCode;
import com.taobao.spas.sdk.common.service.SpasAuthorityResult;
import com.taobao.spas.sdk.svcbase.auth.AuthorityOptionCenter;
import com.taobao.spas.sdk.svcbase.auth.AuthorizationCenter;
import com.taobao.spas.sdk.svcbase.auth.GroupUserCenter;
import com.taobao.spas.sdk.svcbase.auth.IPAccessCenter;
import com.taobao.spas.sdk.svcbase.auth.KeyRelationCenter;
import com.taobao.spas.sdk.svcbase.auth.ResourceOwnerCenter;
import com.taobao.spas.sdk.svcbase.auth.RestrictListCenter;
import com.taobao.spas.sdk.svcbase.auth.RoleCenter;
import com.taobao.spas.sdk.svcbase.auth.StatisticCenter;
import com.taobao.spas.sdk.svcbase.sec.SpasLicenceGetter;
import com.taobao.spas.sdk.svcbase.sec.SpasLicenceManager;

import java.util.concurrent.ConcurrentHashMap;

public class SpasSdkServiceBase {
    /**
     * Keyed by server name, with a null name stored under Constants.NO_SERVER_NAME.
     */
    private static ConcurrentHashMap<String, SpasSdkServiceBase> instances = new ConcurrentHashMap<String, SpasSdkServiceBase>();
    /**
     * The first instance created through getInstance, used by the static checks when no server
     * name is given; freeing it clears it, and the next getInstance that creates an instance fills
     * it again.
     */
    private static SpasSdkServiceBase single;

    public AuthorityOptionCenter optionCenter;
    public StatisticCenter statisticCenter;
    public RestrictListCenter restrictListCenter;
    public ResourceOwnerCenter resourceOwnerCenter;
    public GroupUserCenter groupUserCenter;
    public KeyRelationCenter keyRelationCenter;
    public RoleCenter roleCenter;
    public IPAccessCenter ipAccessCenter;
    public AuthorizationCenter authorizationCenter;

    private String serverName;

    /**
     * Each center gets this half-built object, so a center constructor that reads a center built
     * after it, such as optionCenter reading statisticCenter, sees null.
     */
    private SpasSdkServiceBase(String serverName) {
        this.serverName = serverName;
        optionCenter = new AuthorityOptionCenter(serverName, this);
        statisticCenter = new StatisticCenter(serverName, this);
        restrictListCenter = new RestrictListCenter(serverName, this);
        resourceOwnerCenter = new ResourceOwnerCenter(serverName, this);
        groupUserCenter = new GroupUserCenter(serverName, this);
        keyRelationCenter = new KeyRelationCenter(serverName, this);
        roleCenter = new RoleCenter(serverName, this);
        ipAccessCenter = new IPAccessCenter(serverName, this);
        authorizationCenter = new AuthorizationCenter(serverName, this);
    }

    /**
     * A lookup first, then putIfAbsent on a miss. If two threads miss at once, both construct an
     * instance, but only the first insert wins and the other thread returns the winner, so racing
     * callers share one registered instance.
     */
    public static SpasSdkServiceBase getInstance(String serverName) {
        if (serverName == null) {
            serverName = Constants.NO_SERVER_NAME;
        }

        SpasSdkServiceBase instance = instances.get(serverName);

        if (instance == null) {
            instance = new SpasSdkServiceBase(serverName);

            SpasSdkServiceBase theInstance = instances.putIfAbsent(serverName,
                    instance);

            if (theInstance != null) {
                instance = theInstance;
            }

            // Runs after the swap above, so single is set to the registered instance; once set, it
            // stays even if it belongs to another server name.
            if (single == null) {
                single = instance;
            }
        }

        return instance;
    }

    /**
     * Removes before freeing, so static checks stop finding the instance by name; returns null and
     * frees nothing when no instance was registered.
     */
    public static SpasSdkServiceBase freeInstance(String serverName) {
        if (serverName == null) {
            serverName = Constants.NO_SERVER_NAME;
        }

        SpasSdkServiceBase instance = instances.remove(serverName);

        if (instance != null) {
            instance.free();
        }

        // Identity check: single is cleared only when it is the instance just removed, and a
        // removed null leaves it as it was.
        if (single == instance) {
            single = null;
        }

        return instance;
    }

    public static SpasSdkServiceBase getSingle() {
        return single;
    }

    public void registerAccountStore(AccountSourceEnum accountSource,
            AccountStore accountStore) {
        keyRelationCenter.registerStore(accountSource, accountStore);
    }

    public void registerAuthService(AuthService authService) {
        authorizationCenter.registerService(authService);
    }

    /**
     * Synchronized so two init calls on one instance cannot load centers concurrently. With
     * authorization already off, no licence is fetched and no center is loaded. A null group id
     * switches authorization off, so later checks on this instance pass; otherwise the centers
     * load in this order, which free reverses.
     */
    public synchronized void init(SpasLicenceGetter licenceGetter)
            throws Exception {
        if (!optionCenter.isAuthOff()) {
            SpasLicenceManager licenceManager = SpasLicenceManager
                    .getInstance(serverName);
            String groupId = licenceManager.init(licenceGetter);

            if (groupId == null) {
                optionCenter.setAuthOff();
            } else {
                optionCenter.init(groupId);
                statisticCenter.init(groupId);
                restrictListCenter.init(groupId);
                resourceOwnerCenter.init(groupId);
                groupUserCenter.init(groupId);
                keyRelationCenter.init(groupId);
                roleCenter.init(groupId);
                ipAccessCenter.init(groupId);
                authorizationCenter.init(groupId);
            }
        }
    }

    /**
     * Does not touch the registry, so when called directly rather than through freeInstance,
     * static checks can still route to this freed instance.
     */
    public void free() {
        authorizationCenter.free();
        ipAccessCenter.free();
        roleCenter.free();
        keyRelationCenter.free();
        groupUserCenter.free();
        resourceOwnerCenter.free();
        restrictListCenter.free();
        statisticCenter.free();
        optionCenter.free();

        SpasLicenceManager licenceManager = SpasLicenceManager
                .freeInstance(serverName);

        if (licenceManager != null) {
            licenceManager.free();
        }

        SpasLogger.info(serverName, getClass().getSimpleName() + " is freed");
    }

    /**
     * Only flips the option center's switch that every check reads first; resetAuthOn does not
     * call init.
     */
    public void setAuthOff() {
        optionCenter.setAuthOff();
    }

    public void resetAuthOn() {
        optionCenter.resetAuthOn();
    }

    public boolean isAuthOn() {
        return !optionCenter.isAuthOff();
    }

    public boolean checkAuthority(AuthParams authParams) {
        if (optionCenter.isAuthOff()) {
            return true;
        }

        return authorizationCenter.checkAuthority(authParams);
    }

    /**
     * Same short-circuit as checkAuthority, but the PASS_AUTHORIZATION_OFF code lets callers tell
     * an off switch from a real pass.
     */
    public SpasAuthorityResult checkAuthorityDetail(AuthParams authParams) {
        if (optionCenter.isAuthOff()) {
            return new SpasAuthorityResult(true,
                    SpasAuthorityCode.PASS_AUTHORIZATION_OFF);
        }

        return authorizationCenter.checkAuthorityDetail(authParams);
    }

    /**
     * Uses only the first non-null payload in the order bytes, data, list; with bytes and list
     * both set, the list is ignored. When all three are null the result is false, unlike the off
     * switch, which gives true.
     */
    public boolean verifySignature(SignParams signParams) {
        if (optionCenter.isAuthOff()) {
            return true;
        }

        if (signParams.bytes != null) {
            return keyRelationCenter.verifySignature(signParams.source,
                    signParams.signature, signParams.accessKey,
                    signParams.bytes, signParams.restrictName,
                    signParams.version, signParams.algorithm);
        } else if (signParams.data != null) {
            return keyRelationCenter.verifySignature(signParams.source,
                    signParams.signature, signParams.accessKey, signParams.data,
                    signParams.restrictName, signParams.version,
                    signParams.algorithm);
        } else if (signParams.list != null) {
            return keyRelationCenter.verifySignature(signParams.source,
                    signParams.signature, signParams.accessKey, signParams.list,
                    signParams.restrictName, signParams.version,
                    signParams.algorithm);
        } else {
            return false;
        }
    }

    /**
     * A null name uses single, not the entry stored under NO_SERVER_NAME, and the two can be
     * different instances. When no instance is found the check returns true.
     */
    public static boolean checkPermission(AuthParams authParams) {
        SpasSdkServiceBase authBase = null;

        if (authParams.serverName == null) {
            authBase = single;
        } else {
            authBase = instances.get(authParams.serverName);
        }

        if (authBase == null) {
            return true;
        }

        return authBase.checkAuthority(authParams);
    }

    public static SpasAuthorityResult checkPermissionDetail(AuthParams authParams) {
        SpasSdkServiceBase authBase = null;

        if (authParams.serverName == null) {
            authBase = single;
        } else {
            authBase = instances.get(authParams.serverName);
        }

        if (authBase == null) {
            return new SpasAuthorityResult(true,
                    SpasAuthorityCode.PASS_AUTHORIZATION_OFF);
        }

        return authBase.checkAuthorityDetail(authParams);
    }

    /**
     * Same routing as checkPermission, including true when no instance matches.
     */
    public static boolean checkSignature(SignParams signParams) {
        SpasSdkServiceBase authBase = null;

        if (signParams.serverName == null) {
            authBase = single;
        } else {
            authBase = instances.get(signParams.serverName);
        }

        if (authBase == null) {
            return true;
        }

        return authBase.verifySignature(signParams);
    }

    public static String getVersion() {
        return Constants.VERSION.toString();
    }

    public AuthAccount getAccount(AccountSourceEnum source, String accessKey) {
        return keyRelationCenter.getAccount(source, accessKey);
    }

    /**
     * Reads this instance's statistic center, while the static getGlobal methods read
     * StatisticCenter's static values instead.
     */
    public long getCheckPermCount() {
        return statisticCenter.getCheckPermCount();
    }

    public long getCheckPermPass() {
        return statisticCenter.getCheckPermPass();
    }

    public static long getGlobalCheckPermCount() {
        return StatisticCenter.getGlobalCheckPermCount();
    }

    public static long getGlobalCheckPermPass() {
        return StatisticCenter.getGlobalCheckPermPass();
    }

    public long getVerifySignCount() {
        return statisticCenter.getVerifySignCount();
    }

    public long getVerifySignPass() {
        return statisticCenter.getVerifySignPass();
    }

    public static long getGlobalVerifySignCount() {
        return StatisticCenter.getGlobalVerifySignCount();
    }

    public static long getGlobalVerifySignPass() {
        return StatisticCenter.getGlobalVerifySignPass();
    }
}
