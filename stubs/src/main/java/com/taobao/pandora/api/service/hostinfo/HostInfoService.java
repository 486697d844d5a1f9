/*
 * Stand-in for the Pandora container's host information service, written for the SPAS SDK build:
 * the API type only.
 */
package com.taobao.pandora.api.service.hostinfo;

import java.util.List;

public interface HostInfoService {

    boolean isMultipleApplication();

    List<ApplicationInfo> getDeployedApplicationInfoList();
}
