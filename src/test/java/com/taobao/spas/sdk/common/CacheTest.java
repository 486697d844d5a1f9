/*
 * Tests ConcurrentLRUCache: eviction by recency under a size limit, expiry after a time to live,
 * and background refresh. Refresh runs either through a per-entry Refresher or through a
 * BatchRefresher that receives entries in groups no larger than its batch limit. The refresh tests
 * sleep past a one-second interval and then read the cache, so their results depend on timing.
 */
package com.taobao.spas.sdk.common;

import com.taobao.spas.sdk.common.cache.BatchRefresher;
import com.taobao.spas.sdk.common.cache.ConcurrentLRUCache;
import com.taobao.spas.sdk.common.cache.Refresher;
import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CacheTest {

    @Test
    public void leastRecentlyUsedIsEvictedFirst() {
        ConcurrentLRUCache<String, String> cache = new ConcurrentLRUCache<String, String>(2);
        cache.put("a", "1");
        cache.put("b", "2");
        // Reading a makes b the least recently used, so adding c to the two-entry cache evicts b
        // and keeps a.
        assertEquals("1", cache.get("a"));
        cache.put("c", "3");
        assertNull(cache.get("b"));
        assertEquals("1", cache.get("a"));
        assertEquals("3", cache.remove("c"));
        assertNull(cache.get("c"));
    }

    @Test
    public void entriesOlderThanTtlAreGone() throws Exception {
        // With the second argument 1, an entry is still present right away but gone after 1100 ms.
        ConcurrentLRUCache<String, String> cache = new ConcurrentLRUCache<String, String>(10, 1);
        cache.put("a", "1");
        assertEquals("1", cache.get("a"));
        Thread.sleep(1100);
        assertNull(cache.get("a"));
    }

    @Test
    public void batchRefreshRemovesMissingKeysInLimitedBatches() throws Exception {
        final List<Integer> sizes = new CopyOnWriteArrayList<Integer>();
        // Arguments 10, 0 and 1: room for ten entries, entries that survive the 1500 ms sleep, and
        // a refresh round within that sleep.
        ConcurrentLRUCache<String, String> cache = new ConcurrentLRUCache<String, String>(10, 0, 1,
                new BatchRefresher<String, String>() {
                    public Map<String, String> batchRefresh(Map<String, String> values) {
                        sizes.add(values.size());
                        Map<String, String> kept = new HashMap<String, String>(values);
                        // The refresher returns only the keys to keep; a key left out of the
                        // result is removed from the cache.
                        kept.remove("gone");
                        // Each refresh appends "!", and startsWith allows for more than one round
                        // having run.
                        kept.replaceAll((k, v) -> v + "!");
                        return kept;
                    }

                    public int getBatchLimit() {
                        return 2;
                    }
                });
        cache.put("a", "1");
        cache.put("b", "2");
        cache.put("gone", "3");
        Thread.sleep(1500);
        assertNull(cache.get("gone"));
        assertTrue(cache.get("a").startsWith("1!"));
        // Three entries with a batch limit of 2 must reach the refresher as a batch of 2 and then
        // a batch of 1.
        assertTrue(sizes.size() >= 2 && sizes.get(0) == 2 && sizes.get(1) == 1);
    }

    @Test
    public void refresherNullRemovesTheKey() throws Exception {
        ConcurrentLRUCache<String, String> cache = new ConcurrentLRUCache<String, String>(0, 1,
                new Refresher<String, String>() {
                    public String refresh(String key, String value) {
                        // Returning null removes the key; any other key gets its value
                        // upper-cased, so "x" reads back as "X".
                        return key.equals("gone") ? null : value.toUpperCase();
                    }
                });
        cache.put("a", "x");
        cache.put("gone", "y");
        Thread.sleep(1500);
        assertNull(cache.get("gone"));
        assertEquals("X", cache.get("a"));
    }
}
