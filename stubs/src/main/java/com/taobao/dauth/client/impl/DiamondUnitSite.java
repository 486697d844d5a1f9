/*
 * Stand-in for the config client's unit sites, written for the SPAS SDK build: the environment of
 * a unit is the folder named by the unit.
 */
package com.taobao.dauth.client.impl;

public class DiamondUnitSite {

    public static DiamondEnv getDiamondUnitEnv(String unit) {
        return DiamondEnv.of(unit);
    }
}
