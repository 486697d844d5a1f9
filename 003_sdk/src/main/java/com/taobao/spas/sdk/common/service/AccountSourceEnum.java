/*
 * Declares an account-source enum with no constants. Its three methods map a source to a numeric
 * id or look one up by id or by name. Each throws a RuntimeException whose message names the class
 * loader that loaded this class, so none of them ever returns.
 */
package com.taobao.spas.sdk.common.service;

/**
 * 支持的账号系统
 */
public enum AccountSourceEnum {;

    /**
     * 返回SAS服务接口需要的数字
     *
     * @return int SAS服务接口要求的数字
     */
    public int getId() {
        // Throws on every call. Callers wanting the number for the account-service interface get
        // an exception that reports AccountSourceEnum.class.getClassLoader().
        throw new RuntimeException("com.taobao.spas.sdk.common.service.AccountSourceEnum was loaded by " + AccountSourceEnum.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 依据数字获得支持账号系统
     *
     * @param sourceId 数字
     * @return AccountSourceEnum 支持账号系统
     */
    public static AccountSourceEnum getSourceById(int sourceId) {
        // Throws for any sourceId without reading it, and the enum has no constants to match
        // anyway.
        throw new RuntimeException("com.taobao.spas.sdk.common.service.AccountSourceEnum was loaded by " + AccountSourceEnum.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 依据名称获得支持的账号系统
     *
     * @param name 名称
     * @return AccountSourceEnum 支持账号系统
     */
    public static AccountSourceEnum getSourceByName(String name) {
        // Throws for any name, null included, before the argument is used.
        throw new RuntimeException("com.taobao.spas.sdk.common.service.AccountSourceEnum was loaded by " + AccountSourceEnum.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }
}
