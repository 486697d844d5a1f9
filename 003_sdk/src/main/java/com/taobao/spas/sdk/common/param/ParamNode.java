package com.taobao.spas.sdk.common.param;

/**
 * 基本参数定义
 */
public class ParamNode implements Comparable<ParamNode> {

    /**
     * Every member of this class throws at once, so constructing it under the wrong class loader
     * fails before any field is set; the message names the loader that was actually used.
     */
    public ParamNode(String name, String value) {
        throw new RuntimeException("com.taobao.spas.sdk.common.param.ParamNode was loaded by " + ParamNode.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    public String getName() {
        throw new RuntimeException("com.taobao.spas.sdk.common.param.ParamNode was loaded by " + ParamNode.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    public void setName(String name) {
        throw new RuntimeException("com.taobao.spas.sdk.common.param.ParamNode was loaded by " + ParamNode.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    public String getValue() {
        throw new RuntimeException("com.taobao.spas.sdk.common.param.ParamNode was loaded by " + ParamNode.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    public void setValue(String value) {
        throw new RuntimeException("com.taobao.spas.sdk.common.param.ParamNode was loaded by " + ParamNode.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * Sorting a list of these nodes fails on the first comparison, so any sorted collection of
     * them throws as soon as it holds two elements.
     */
    public int compareTo(ParamNode other) {
        throw new RuntimeException("com.taobao.spas.sdk.common.param.ParamNode was loaded by " + ParamNode.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * Even string conversion throws, so logging or debugging an instance raises the same error
     * rather than printing it.
     */
    public String toString() {
        throw new RuntimeException("com.taobao.spas.sdk.common.param.ParamNode was loaded by " + ParamNode.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * Like toString, this gives no fallback text; callers that need a raw form have none here.
     */
    public String toRawString() {
        throw new RuntimeException("com.taobao.spas.sdk.common.param.ParamNode was loaded by " + ParamNode.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }
}
