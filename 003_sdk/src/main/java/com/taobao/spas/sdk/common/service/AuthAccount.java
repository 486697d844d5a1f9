package com.taobao.spas.sdk.common.service;

/**
 * 身份验证参数配置
 */
public class AuthAccount {

    /**
     * 参数配置构造函数
     */
    public AuthAccount() {
        // Construction always throws, so none of the getters or setters below can be reached on a
        // real instance.
        throw new RuntimeException("com.taobao.spas.sdk.common.service.AuthAccount was loaded by " + AuthAccount.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 数据来源类型
     *
     * @return AccountSourceEnum 数据来源类型
     */
    public AccountSourceEnum getSource() {
        // Throws rather than returning null, even when no source has been set.
        throw new RuntimeException("com.taobao.spas.sdk.common.service.AuthAccount was loaded by " + AuthAccount.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 数据来源类型
     *
     * @param source 数据来源类型
     */
    public void setSource(AccountSourceEnum source) {
        // AccountSourceEnum has no constants here, so null is the only value that could be passed;
        // it throws all the same.
        throw new RuntimeException("com.taobao.spas.sdk.common.service.AuthAccount was loaded by " + AuthAccount.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 获得AccessKey
     *
     * @return String AccessKeyId
     */
    public String getAccessKey() {
        // Each accessor throws the same RuntimeException, whose message names the class and the
        // loader that was used.
        throw new RuntimeException("com.taobao.spas.sdk.common.service.AuthAccount was loaded by " + AuthAccount.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 设置AccessKey
     *
     * @param accessKey AccessKeyId
     */
    public void setAccessKey(String accessKey) {
        // The setters keep nothing, because each one throws before storing its argument.
        throw new RuntimeException("com.taobao.spas.sdk.common.service.AuthAccount was loaded by " + AuthAccount.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 获得AppName
     *
     * @return String AppName
     */
    public String getAppName() {
        // Same behaviour as every other accessor here: an unconditional throw.
        throw new RuntimeException("com.taobao.spas.sdk.common.service.AuthAccount was loaded by " + AuthAccount.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 设置AppName
     *
     * @param appName AppName
     */
    public void setAppName(String appName) {
        throw new RuntimeException("com.taobao.spas.sdk.common.service.AuthAccount was loaded by " + AuthAccount.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 获得UID
     *
     * @return String UID
     */
    public String getUid() {
        // Throws whether or not a uid was set; there is no default value.
        throw new RuntimeException("com.taobao.spas.sdk.common.service.AuthAccount was loaded by " + AuthAccount.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 设置UID
     *
     * @param uid uid
     */
    public void setUid(String uid) {
        throw new RuntimeException("com.taobao.spas.sdk.common.service.AuthAccount was loaded by " + AuthAccount.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 获得ParentUid
     *
     * @return String 父级Uid
     */
    public String getParentUid() {
        // The parent uid accessor throws just like uid, so no parent and child relation can be
        // read here.
        throw new RuntimeException("com.taobao.spas.sdk.common.service.AuthAccount was loaded by " + AuthAccount.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 设置ParentUid
     *
     * @param parentUid 父级Uid
     */
    public void setParentUid(String parentUid) {
        throw new RuntimeException("com.taobao.spas.sdk.common.service.AuthAccount was loaded by " + AuthAccount.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 获取Token
     *
     * @return String Token
     */
    public String getToken() {
        // Throws; the token is never exposed or stored by this class.
        throw new RuntimeException("com.taobao.spas.sdk.common.service.AuthAccount was loaded by " + AuthAccount.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 设置Token
     *
     * @param token Token
     */
    public void setToken(String token) {
        throw new RuntimeException("com.taobao.spas.sdk.common.service.AuthAccount was loaded by " + AuthAccount.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 获取IP
     *
     * @return String ip
     */
    public String getIp() {
        // Throws before any address parsing or checking could happen.
        throw new RuntimeException("com.taobao.spas.sdk.common.service.AuthAccount was loaded by " + AuthAccount.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 设置IP
     *
     * @param ip ip
     */
    public void setIp(String ip) {
        throw new RuntimeException("com.taobao.spas.sdk.common.service.AuthAccount was loaded by " + AuthAccount.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 获取Bid
     *
     * @return String Bid
     */
    public String getBid() {
        throw new RuntimeException("com.taobao.spas.sdk.common.service.AuthAccount was loaded by " + AuthAccount.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 设置Bid
     *
     * @param bid Bid
     */
    public void setBid(String bid) {
        throw new RuntimeException("com.taobao.spas.sdk.common.service.AuthAccount was loaded by " + AuthAccount.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 获得账号是否已经经过 MFA 检查
     *
     * @return boolean 账号是否已经经过 MFA 检查
     */
    public boolean isMfaChecked() {
        // A boolean getter that throws instead of defaulting to false.
        throw new RuntimeException("com.taobao.spas.sdk.common.service.AuthAccount was loaded by " + AuthAccount.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 设置MFA状态
     *
     * @param mfaChecked MFA
     */
    public void setMfaChecked(boolean mfaChecked) {
        // Throws for both true and false arguments.
        throw new RuntimeException("com.taobao.spas.sdk.common.service.AuthAccount was loaded by " + AuthAccount.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 是否使用SSL或者其他安全通道
     *
     * @return boolean 使用SSL或者其他安全通道
     */
    public boolean isSecureTransport() {
        // A boolean getter that throws instead of defaulting to false.
        throw new RuntimeException("com.taobao.spas.sdk.common.service.AuthAccount was loaded by " + AuthAccount.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 设置SSL或其他安全通道
     *
     * @param secureTransport 安全通道
     */
    public void setSecureTransport(boolean secureTransport) {
        throw new RuntimeException("com.taobao.spas.sdk.common.service.AuthAccount was loaded by " + AuthAccount.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 获得SecretKey
     *
     * @return String SecretKey
     */
    public String getSecretKey() {
        // Throws, so no secret key value is ever held or returned by this class.
        throw new RuntimeException("com.taobao.spas.sdk.common.service.AuthAccount was loaded by " + AuthAccount.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 设置SecretKey
     *
     * @param secretKey 秘钥
     */
    public void setSecretKey(String secretKey) {
        // Throws before the key is stored, so nothing is kept in memory here.
        throw new RuntimeException("com.taobao.spas.sdk.common.service.AuthAccount was loaded by " + AuthAccount.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * @return the bucId
     */
    public String getBucId() {
        // Throws whether or not a bucId was set.
        throw new RuntimeException("com.taobao.spas.sdk.common.service.AuthAccount was loaded by " + AuthAccount.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * @param bucId the bucId to set
     */
    public void setBucId(String bucId) {
        throw new RuntimeException("com.taobao.spas.sdk.common.service.AuthAccount was loaded by " + AuthAccount.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

}
