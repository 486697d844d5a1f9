/*
 * Keeps test config as files under <root>/spas/<group>/<dataId>, where the root comes from the
 * DiamondEnv.ROOT_PROPERTY system property, or a new temp folder if it is unset. It starts a
 * server by giving each of its nine centers a config client and calling doInit directly, instead
 * of going through the service's init.
 */
package com.taobao.spas.sdk.svcbase.auth.entity;

import com.taobao.dauth.client.impl.DiamondEnv;
import com.taobao.spas.sdk.svcbase.SpasSdkServiceBase;
import com.taobao.spas.sdk.svcbase.conf.DiamondFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Test helper: config files for the config-client stand-in, and a service whose centers are
 * started behind the licence (diamond set, doInit called).
 */
public class BehindLicence {

    private static final File ROOT;

    static {
        // Set only when absent, so an outside root is kept and every later reader of the property
        // sees the same folder.
        if (System.getProperty(DiamondEnv.ROOT_PROPERTY) == null) {
            try {
                System.setProperty(DiamondEnv.ROOT_PROPERTY, Files.createTempDirectory("dauth").toString());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        ROOT = new File(System.getProperty(DiamondEnv.ROOT_PROPERTY), "spas");
    }

    public static void write(String group, String dataId, String content) throws Exception {
        File file = new File(new File(ROOT, group), dataId);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    public static void delete(String group, String dataId) {
        new File(new File(ROOT, group), dataId).delete();
    }

    public static SpasSdkServiceBase start(String serverName) throws Exception {
        SpasSdkServiceBase base = SpasSdkServiceBase.getInstance(serverName);
        for (AuthServiceComponent center : Arrays.asList(base.optionCenter, base.statisticCenter,
                base.restrictListCenter, base.resourceOwnerCenter, base.groupUserCenter, base.keyRelationCenter,
                base.roleCenter, base.ipAccessCenter, base.authorizationCenter)) {
            // Each center gets its config client before its doInit, in the listed order.
            center.diamond = DiamondFactory.getDiamond(serverName);
            center.doInit();
        }
        return base;
    }
}
