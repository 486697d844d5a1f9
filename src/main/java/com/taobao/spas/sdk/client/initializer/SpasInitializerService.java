/*
 * Implements a Pandora service that, during init, loads SPAS configuration and then fetches
 * credentials ahead of use: one per deployed application on a multi-application host, otherwise
 * one for the default application. Start and stop only log a line.
 */
package com.taobao.spas.sdk.client.initializer;

import com.taobao.pandora.api.service.Context;
import com.taobao.pandora.api.service.PandoraService;
import com.taobao.pandora.api.service.hostinfo.ApplicationInfo;
import com.taobao.pandora.api.service.hostinfo.HostInfoService;
import com.taobao.pandora.common.exception.PandoraException;
import com.taobao.spas.sdk.client.identity.CredentialService;
import com.taobao.spas.sdk.common.config.SpasConfigLoader;

import java.util.List;

/**
 * SPAS-SDK Client启动服务
 */
public class SpasInitializerService implements PandoraService {

    @Override
    public void init(Context context) throws PandoraException {

        System.out.println("INFO: spas-client-initializer init");

        // 配置加载
        SpasConfigLoader.init();

        // The configuration is loaded above, before any CredentialService lookup in this method.
        HostInfoService hostInfoService = (HostInfoService) context.getService(HostInfoService.class);
        // A missing HostInfoService or a single-application host both take the default-credential
        // branch.
        if (hostInfoService != null && hostInfoService.isMultipleApplication()) {
            List<ApplicationInfo> appInfos = hostInfoService.getDeployedApplicationInfoList();
            // A null list skips credential fetching entirely; the default credential is not
            // fetched in that case either.
            if (appInfos != null) {
                for (ApplicationInfo appInfo : appInfos) {
                    // 初始化多应用Credential
                    CredentialService.getInstance(appInfo.appName()).getCredential();
                }
            }
        } else {
            // 初始化默认应用Credential
            CredentialService.getInstance().getCredential();
        }

    }

    @Override
    public void start(Context context) throws PandoraException {

        System.out.println("INFO: spas-client-initializer start");

    }

    @Override
    public void stop(Context context) throws PandoraException {

        System.out.println("INFO: spas-client-initializer stop");

    }

    @Override
    public String getName() {
        // The fully qualified class name serves as this service's name.
        return SpasInitializerService.class.getName();
    }
}
