/*
 * A Map.Entry comparator that never orders anything. Both compare methods throw a RuntimeException
 * whose message names this class and the class loader that loaded it, and says the class must be
 * loaded by another container.
 */
package com.taobao.spas.sdk.common.cache;

import java.util.Comparator;
import java.util.Map;

class ConcurrentLRUCache$1$1 implements Comparator {

    public int compare(Map.Entry o1, Map.Entry o2) {
        throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", ConcurrentLRUCache$1$1.class.getName(), ConcurrentLRUCache$1$1.class.getClassLoader()));
    }

    /**
     * Calls made through the raw Comparator interface land here. The Map.Entry overload above runs
     * only when it is called directly with arguments typed as entries.
     */
    public int compare(Object o1, Object o2) {
        throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", ConcurrentLRUCache$1$1.class.getName(), ConcurrentLRUCache$1$1.class.getClassLoader()));
    }
}
