/*
 * Hands out one cached DiamondEnv per app name, built on the first request from SPAS config. A
 * comma-separated spas.diamond.host list takes precedence; otherwise spas.diamond.unit (default
 * "spas") selects a unit env. Unless spas.diamond.multi is "Y", every caller shares the entry
 * under the empty name, whatever server name it passes.
 */
package com.taobao.spas.sdk.svcbase.conf;

import com.taobao.dauth.client.Diamond;
import com.taobao.dauth.client.impl.DiamondEnv;
import com.taobao.dauth.client.impl.DiamondUnitSite;
import com.taobao.spas.sdk.common.config.SpasConfigLoader;
import com.taobao.spas.sdk.common.identity.SpasCredentialLoader;
import com.taobao.spas.sdk.common.log.SpasLogCode;
import com.taobao.spas.sdk.common.log.SpasLogger;

import java.util.concurrent.ConcurrentHashMap;

public class DiamondFactory {
    private static final String UNIT_DEFAULT = "spas";
    private static final String NO_APP_NAME = "";
    /**
     * Keyed by app name; only envs that were actually obtained are stored.
     */
    private static ConcurrentHashMap<String, DiamondEnv> instances = new ConcurrentHashMap<String, DiamondEnv>();

    public static DiamondEnv getDiamond() {
        return getDiamond(null);
    }

    public static DiamondEnv getDiamond(String serverName) {
        return getDiamond(serverName, null);
    }

    /**
     * The credential loader is applied only when this call creates the env. A cached env is
     * returned as is, so a later caller's loader, or a null one, has no effect on it.
     */
    public static synchronized DiamondEnv getDiamond(String serverName, SpasCredentialLoader keyLoader) {
        String appName = NO_APP_NAME;
        if (serverName != null && "Y".equalsIgnoreCase(SpasConfigLoader.getProperty("spas.diamond.multi"))) {
            appName = serverName;
        }
        DiamondEnv instance = instances.get(appName);
        if (instance == null) {
            // Try init
            try {
                // DIAMOND_HOST优先
                String envHost = SpasConfigLoader.getAppProperty(appName, "spas.diamond.host");
                if (envHost != null && !envHost.isEmpty()) {
                    // No trimming is done: "h1, h2" yields "h1" and " h2".
                    String[] hosts = envHost.split(",");
                    instance = Diamond.getTargetEnv(hosts);
                } else {
                    String envUnit = SpasConfigLoader.getAppProperty(appName, "spas.diamond.unit", UNIT_DEFAULT);
                    instance = DiamondUnitSite.getDiamondUnitEnv(envUnit);
                }
                // A missing loader is logged, but the env is still cached and returned.
                if (keyLoader == null) {
                    SpasLogger.error(SpasLogCode.SPAS0138, "Missing credential for diamond");
                } else {
                    instance.setKeyLoader(keyLoader);
                }
            } catch (Exception ex) {
                SpasLogger.error(SpasLogCode.SPAS0007, "Failed to get diamond env: " + ex.getMessage());
            }
            // When obtaining the env throws before one is assigned, nothing is cached and the next
            // call tries again.
            if (instance != null) {
                instances.put(appName, instance);
            }
        }
        return instance;
    }
}
