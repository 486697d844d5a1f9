package com.taobao.spas.sdk.common.service;

/**
 * Every constructor and accessor throws, so this class can be referenced at compile time but never
 * constructed or read at run time.
 */
public class SpasAuthorityResult {

    /**
     * Throws before any argument is stored, so result, code and message are never kept.
     */
    public SpasAuthorityResult(boolean result, int code, String message) {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.service.SpasAuthorityResult was loaded by ").append(SpasAuthorityResult.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }

    /**
     * Same as the other constructor: always throws, whatever the code passed.
     */
    public SpasAuthorityResult(boolean result, SpasAuthorityCode spasAuthorityCode) {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.service.SpasAuthorityResult was loaded by ").append(SpasAuthorityResult.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }

    /**
     * Unreachable in practice, since no instance can be built; throws if it is ever invoked.
     */
    public boolean getResult() {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.service.SpasAuthorityResult was loaded by ").append(SpasAuthorityResult.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }

    public int getCode() {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.service.SpasAuthorityResult was loaded by ").append(SpasAuthorityResult.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }

    public String getMessage() {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.service.SpasAuthorityResult was loaded by ").append(SpasAuthorityResult.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }

    /**
     * Even toString throws, so logging or string concatenation of an instance would fail as well.
     */
    @Override
    public String toString() {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.service.SpasAuthorityResult was loaded by ").append(SpasAuthorityResult.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }
}
