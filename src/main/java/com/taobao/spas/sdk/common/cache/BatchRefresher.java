package com.taobao.spas.sdk.common.cache;

import java.util.Map;

/**
 * Refreshes cached values in batches; a key missing from the answer is removed from the cache.
 */
public interface BatchRefresher<K, V> {

    /**
     * Receives at most getBatchLimit() entries. A null answer drops every key in that batch.
     */
    Map<K, V> batchRefresh(Map<K, V> values);

    /**
     * ConcurrentLRUCache treats a value below 1 as 1.
     */
    int getBatchLimit();
}
