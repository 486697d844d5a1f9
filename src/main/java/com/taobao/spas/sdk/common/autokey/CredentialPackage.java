package com.taobao.spas.sdk.common.autokey;

/**
 * The credential delivered to a node: the application it belongs to and its keys.
 */
public class CredentialPackage {

    private String appName;

    private String accessKey;

    private String secretKey;

    /**
     * The values are kept as given; null or empty keys are not checked.
     */
    public CredentialPackage(String appName, String accessKey, String secretKey) {
        this.appName = appName;
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    public String getAppName() {
        return appName;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
