/*
 * Stand-in for the config client's Diamond entry point, written for the SPAS SDK build: the
 * environment of a host list is the folder named by the hosts joined with "_".
 */
package com.taobao.dauth.client;

import com.taobao.dauth.client.impl.DiamondEnv;

public class Diamond {

    public static DiamondEnv getTargetEnv(String... hosts) {
        return DiamondEnv.of(String.join("_", hosts));
    }
}
