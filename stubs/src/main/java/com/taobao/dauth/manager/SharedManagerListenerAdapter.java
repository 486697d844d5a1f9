/*
 * Stand-in for the config client's SharedManagerListenerAdapter, written for the SPAS SDK build:
 * one listener on many configs, told the dataId and group of each change.
 */
package com.taobao.dauth.manager;

public abstract class SharedManagerListenerAdapter implements ManagerListener {

    public abstract void innerReceive(String dataId, String group, String configInfo);

    /**
     * Without a dataId and group; DiamondEnv calls innerReceive with them instead.
     */
    @Override
    public void receiveConfigInfo(String configInfo) {
        innerReceive(null, null, configInfo);
    }
}
