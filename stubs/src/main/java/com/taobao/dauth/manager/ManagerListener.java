/*
 * Stand-in for the config client's ManagerListener, written for the SPAS SDK build: told the new
 * content of a config (null when it was deleted).
 */
package com.taobao.dauth.manager;

public interface ManagerListener {

    void receiveConfigInfo(String configInfo);
}
