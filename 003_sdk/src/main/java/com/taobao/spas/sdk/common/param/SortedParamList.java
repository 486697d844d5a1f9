package com.taobao.spas.sdk.common.param;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 参数列表
 */
public class SortedParamList extends ArrayList<ParamNode> {

    /**
     * Construction throws, so no instance of this list can exist here, and the overridden add,
     * addAll and string methods below can never run.
     */
    public SortedParamList() {
        throw new RuntimeException("com.taobao.spas.sdk.common.param.SortedParamList was loaded by " + SortedParamList.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * This override throws instead of keeping the list in order; the inherited ArrayList behaviour
     * is never reached through this method.
     */
    public boolean add(ParamNode param) {
        throw new RuntimeException("com.taobao.spas.sdk.common.param.SortedParamList was loaded by " + SortedParamList.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * Bulk insertion throws too, even for an empty collection, because the body runs before any
     * argument is examined.
     */
    public boolean addAll(Collection<? extends ParamNode> c) {
        throw new RuntimeException("com.taobao.spas.sdk.common.param.SortedParamList was loaded by " + SortedParamList.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    public String toString() {
        throw new RuntimeException("com.taobao.spas.sdk.common.param.SortedParamList was loaded by " + SortedParamList.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    public String toRawString() {
        throw new RuntimeException("com.taobao.spas.sdk.common.param.SortedParamList was loaded by " + SortedParamList.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }
}
