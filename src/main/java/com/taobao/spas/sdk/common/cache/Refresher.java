package com.taobao.spas.sdk.common.cache;

/**
 * Refreshes one cached value; null removes the key from the cache.
 */
public interface Refresher<K, V> {

    /**
     * Called on the cache's timer thread for each entry. The returned value replaces the cached
     * one without resetting its age.
     */
    V refresh(K key, V value);
}
