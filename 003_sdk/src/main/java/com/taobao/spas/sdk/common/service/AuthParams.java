/*
 * Holds the inputs of an authorization check as public mutable fields. These cover the caller's
 * identity (uid, parent uid, app name, source, access key, token, ip, buc id), flags for MFA and
 * secure transport, and the owner, resource and one or several actions. They also hold a
 * restriction record's name and version, plus log text. The only constructor throws a
 * RuntimeException naming the class loader, so no instance can be built through it.
 */
package com.taobao.spas.sdk.common.service;

import java.util.List;

/**
 * 授权参数封装
 */
public class AuthParams {
    /**
     * 服务名称
     */
    public String serverName;
    /**
     * 账号ID
     */
    public String uid;
    /**
     * 账号父级UID
     */
    public String parentUid;
    /**
     * 账号AppName
     */
    public String appName;
    /**
     * 账号类型
     */
    public AccountSourceEnum source;
    /**
     * 账号AK
     */
    public String accessKey;
    /**
     * 账号Token
     */
    public String token;
    /**
     * 请求发起的IP
     */
    public String ip;
    /**
     * 账号的BucId
     */
    public String bucId;
    /**
     * 账号是否已经过 MFA 验证
     */
    public boolean mfaChecked;
    /**
     * 账号是否使用安全传输方式发起请求
     */
    public boolean secureTransport;
    /**
     * 资源所属的UID
     */
    public String owner;
    /**
     * 授权的资源
     */
    public String resource;
    /**
     * 授权的动作
     */
    public String action;
    /**
     * 需要授权的动作列表
     */
    public List<String> actions;
    /**
     * 限制记录的名字
     */
    public String restrictName;
    /**
     * 限制记录的版本
     */
    public String version;
    /**
     * 授权日志信息
     */
    public String logInfo;
    /**
     * 额外的日志信息
     */
    public String extraLog;

    /**
     * 授权参数初始化
     */
    public AuthParams() {
        // Throws before any field is assigned, so new AuthParams() never completes, and a subclass
        // constructor chaining here fails the same way.
        throw new RuntimeException("com.taobao.spas.sdk.common.service.AuthParams was loaded by " + AuthParams.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }
}
