package com.taobao.spas.sdk.service.qos;

import com.taobao.pandora.pandolet.domain.PandoletSupport;
import com.taobao.spas.sdk.svcbase.SpasSdkServiceBase;

/**
 * QoS monitor read by the container: the auth state and the permission-check and
 * signature-verification counters of SpasSdkServiceBase, over all services or for one.
 */
public class SpasSdkMonitor extends PandoletSupport {

    public SpasSdkMonitor() {
    }

    public String getName(){
        return "spas-sdk";
    }

    /**
     * Auth state of the first service initialised, and the SDK version.
     */
    public String getHealthStatus(){
        return "authOn=" + isAuthOn() + ", version=" + SpasSdkServiceBase.getVersion();
    }

    /**
     * The no-argument form reads the first service initialised (false when there is none); the
     * per-application form reads that service, as SpasSdkServiceFacade.isAuthOn does.
     */
    public boolean isAuthOn() {
        SpasSdkServiceBase single = SpasSdkServiceBase.getSingle();
        return single != null && single.isAuthOn();
    }

    public boolean isAuthOn(String appName) {
        return SpasSdkServiceBase.getInstance(appName).isAuthOn();
    }

    /**
     * Counts of every service in this JVM.
     */
    public long getCheckPermTotalCount() {
        return SpasSdkServiceBase.getGlobalCheckPermCount();
    }

    public long getCheckPermTotalCount(String appName) {
        return SpasSdkServiceBase.getInstance(appName).getCheckPermCount();
    }

    public long getCheckPermPassCount() {
        return SpasSdkServiceBase.getGlobalCheckPermPass();
    }

    public long getCheckPermPassCount(String appName) {
        return SpasSdkServiceBase.getInstance(appName).getCheckPermPass();
    }

    public long getVerifySignTotalCount() {
        return SpasSdkServiceBase.getGlobalVerifySignCount();
    }

    public long getVerifySignTotalCount(String appName) {
        return SpasSdkServiceBase.getInstance(appName).getVerifySignCount();
    }

    public long getVerifySignPassCount() {
        return SpasSdkServiceBase.getGlobalVerifySignPass();
    }

    public long getVerifySignPassCount(String appName) {
        return SpasSdkServiceBase.getInstance(appName).getVerifySignPass();
    }
}
