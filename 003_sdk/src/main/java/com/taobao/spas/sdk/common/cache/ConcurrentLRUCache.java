package com.taobao.spas.sdk.common.cache;

/**
 * Every constructor and method throws, so no cache can be built or used; any caller fails at
 * construction, before get, put, remove or clear are reached.
 */
public class ConcurrentLRUCache<K, V> {

    public ConcurrentLRUCache(int capacity) {
        // The message reports the loader that actually loaded this class, which is the one to look
        // for on the classpath when this is thrown.
        throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", ConcurrentLRUCache.class.getName(), ConcurrentLRUCache.class.getClassLoader()));
    }

    public ConcurrentLRUCache(int capacity, long ttl) {
        throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", ConcurrentLRUCache.class.getName(), ConcurrentLRUCache.class.getClassLoader()));
    }

    /**
     * The Refresher and BatchRefresher overloads differ only in the third parameter type, so
     * passing a null literal there does not compile without a cast.
     */
    public ConcurrentLRUCache(long ttl, long refreshInterval, Refresher refresher) {
        throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", ConcurrentLRUCache.class.getName(), ConcurrentLRUCache.class.getClassLoader()));
    }

    public ConcurrentLRUCache(long ttl, long refreshInterval, BatchRefresher refresher) {
        throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", ConcurrentLRUCache.class.getName(), ConcurrentLRUCache.class.getClassLoader()));
    }

    public ConcurrentLRUCache(int capacity, long ttl, long refreshInterval, Refresher refresher) {
        throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", ConcurrentLRUCache.class.getName(), ConcurrentLRUCache.class.getClassLoader()));
    }

    public ConcurrentLRUCache(int capacity, long ttl, long refreshInterval, BatchRefresher refresher) {
        throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", ConcurrentLRUCache.class.getName(), ConcurrentLRUCache.class.getClassLoader()));
    }

    /**
     * Unreachable in practice, since construction already throws; the same holds for put, remove
     * and clear.
     */
    public V get(K key) {
        throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", ConcurrentLRUCache.class.getName(), ConcurrentLRUCache.class.getClassLoader()));
    }

    public void put(K key, V value) {
        throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", ConcurrentLRUCache.class.getName(), ConcurrentLRUCache.class.getClassLoader()));
    }

    public V remove(K key) {
        throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", ConcurrentLRUCache.class.getName(), ConcurrentLRUCache.class.getClassLoader()));
    }

    public void clear() {
        throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", ConcurrentLRUCache.class.getName(), ConcurrentLRUCache.class.getClassLoader()));
    }

    /**
     * An inner class, so an instance would need an enclosing cache, and none can exist; refresh
     * and update can never run.
     */
    class CacheValue<V> {

        public void refresh() {
            // Formats with CacheValue's own name and loader, not the outer class, so the message
            // names the nested type.
            throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", CacheValue.class.getName(), CacheValue.class.getClassLoader()));
        }

        public void update(V newValue) {
            throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", CacheValue.class.getName(), CacheValue.class.getClassLoader()));
        }
    }
}
