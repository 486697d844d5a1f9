package com.taobao.spas.sdk.common.service;

/**
 * 身份验证参数配置
 */
public class AuthAccount {

    private AccountSourceEnum source;

    private String accessKey;

    private String appName;

    private String uid;

    private String parentUid;

    private String token;

    private String ip;

    private String bid;

    private boolean mfaChecked;

    private boolean secureTransport;

    private String secretKey;

    private String bucId;

    /**
     * 参数配置构造函数
     */
    public AuthAccount() {
    }

    /**
     * 数据来源类型
     *
     * @return AccountSourceEnum 数据来源类型
     */
    public AccountSourceEnum getSource() {
        return source;
    }

    /**
     * 数据来源类型
     *
     * @param source 数据来源类型
     */
    public void setSource(AccountSourceEnum source) {
        this.source = source;
    }

    /**
     * 获得AccessKey
     *
     * @return String AccessKeyId
     */
    public String getAccessKey() {
        return accessKey;
    }

    /**
     * 设置AccessKey
     *
     * @param accessKey AccessKeyId
     */
    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    /**
     * 获得AppName
     *
     * @return String AppName
     */
    public String getAppName() {
        return appName;
    }

    /**
     * 设置AppName
     *
     * @param appName AppName
     */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * 获得UID
     *
     * @return String UID
     */
    public String getUid() {
        return uid;
    }

    /**
     * 设置UID
     *
     * @param uid uid
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * 获得ParentUid
     *
     * @return String 父级Uid
     */
    public String getParentUid() {
        return parentUid;
    }

    /**
     * 设置ParentUid
     *
     * @param parentUid 父级Uid
     */
    public void setParentUid(String parentUid) {
        this.parentUid = parentUid;
    }

    /**
     * 获取Token
     *
     * @return String Token
     */
    public String getToken() {
        return token;
    }

    /**
     * 设置Token
     *
     * @param token Token
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 获取IP
     *
     * @return String ip
     */
    public String getIp() {
        return ip;
    }

    /**
     * 设置IP
     *
     * @param ip ip
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * 获取Bid
     *
     * @return String Bid
     */
    public String getBid() {
        return bid;
    }

    /**
     * 设置Bid
     *
     * @param bid Bid
     */
    public void setBid(String bid) {
        this.bid = bid;
    }

    /**
     * 获得账号是否已经经过 MFA 检查
     *
     * @return boolean 账号是否已经经过 MFA 检查
     */
    public boolean isMfaChecked() {
        return mfaChecked;
    }

    /**
     * 设置MFA状态
     *
     * @param mfaChecked MFA
     */
    public void setMfaChecked(boolean mfaChecked) {
        this.mfaChecked = mfaChecked;
    }

    /**
     * 是否使用SSL或者其他安全通道
     *
     * @return boolean 使用SSL或者其他安全通道
     */
    public boolean isSecureTransport() {
        return secureTransport;
    }

    /**
     * 设置SSL或其他安全通道
     *
     * @param secureTransport 安全通道
     */
    public void setSecureTransport(boolean secureTransport) {
        this.secureTransport = secureTransport;
    }

    /**
     * 获得SecretKey
     *
     * @return String SecretKey
     */
    public String getSecretKey() {
        return secretKey;
    }

    /**
     * 设置SecretKey
     *
     * @param secretKey 秘钥
     */
    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * @return the bucId
     */
    public String getBucId() {
        return bucId;
    }

    /**
     * @param bucId the bucId to set
     */
    public void setBucId(String bucId) {
        this.bucId = bucId;
    }

}
