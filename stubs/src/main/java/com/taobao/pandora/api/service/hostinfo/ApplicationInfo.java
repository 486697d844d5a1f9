/*
 * Stand-in for the Pandora container's deployed application information, written for the SPAS
 * SDK build: the API type only.
 */
package com.taobao.pandora.api.service.hostinfo;

public interface ApplicationInfo {

    String appName();
}
