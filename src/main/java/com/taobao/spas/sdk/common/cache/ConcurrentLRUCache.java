/*
 * Keeps entries in a ConcurrentHashMap of CacheValue wrappers. Each wrapper takes a tick from the
 * shared clock when it is created and again on every get, and those ticks set the eviction order.
 * put calls cleanUp once size exceeds capacity, and get drops an expired entry lazily. refreshAll
 * runs on the timer thread and swaps values inside the existing wrappers, so created and lastUsed
 * are kept. Only the refresher constructors start the timer, after they have set refresher or
 * batchRefresher.
 */
package com.taobao.spas.sdk.common.cache;

import com.taobao.spas.sdk.common.log.SpasLogCode;
import com.taobao.spas.sdk.common.log.SpasLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A cache bounded by capacity, evicting the least recently used entries first; an entry older
 * than ttl seconds is gone. With a Refresher or BatchRefresher, a daemon timer asks it every
 * refreshInterval seconds for new values; a key it drops is removed. A capacity, ttl or interval
 * of 0 or less means no bound, no expiry or no refresh.
 */
public class ConcurrentLRUCache<K, V> {

    private final ConcurrentHashMap<K, CacheValue<V>> map = new ConcurrentHashMap<K, CacheValue<V>>();

    /**
     * A logical clock, not wall time. Its ticks are unique and increasing, so two uses within the
     * same millisecond still have a defined order.
     */
    private final AtomicLong clock = new AtomicLong();

    private final int capacity;

    /**
     * 0 means no expiry; a ttl of 5 seconds is stored as 5000.
     */
    private final long ttlMillis;

    private Refresher<K, V> refresher;

    private BatchRefresher<K, V> batchRefresher;

    public ConcurrentLRUCache(int capacity) {
        this(capacity, 0);
    }

    public ConcurrentLRUCache(int capacity, long ttl) {
        // A capacity of 0 or less becomes Integer.MAX_VALUE, so size never exceeds it and put
        // never calls cleanUp.
        this.capacity = capacity > 0 ? capacity : Integer.MAX_VALUE;
        this.ttlMillis = ttl > 0 ? ttl * 1000 : 0;
    }

    public ConcurrentLRUCache(long ttl, long refreshInterval, Refresher refresher) {
        this(0, ttl, refreshInterval, refresher);
    }

    public ConcurrentLRUCache(long ttl, long refreshInterval, BatchRefresher refresher) {
        this(0, ttl, refreshInterval, refresher);
    }

    public ConcurrentLRUCache(int capacity, long ttl, long refreshInterval, Refresher refresher) {
        this(capacity, ttl);
        this.refresher = refresher;
        startTimer(refreshInterval);
    }

    public ConcurrentLRUCache(int capacity, long ttl, long refreshInterval, BatchRefresher refresher) {
        this(capacity, ttl);
        this.batchRefresher = refresher;
        startTimer(refreshInterval);
    }

    private void startTimer(long refreshInterval) {
        // Reads refresher and batchRefresher, which is why both constructors assign them before
        // calling this.
        if (refreshInterval <= 0 || (refresher == null && batchRefresher == null)) {
            return;
        }
        // Runs on a daemon thread, so it does not keep the JVM alive; the first refresh comes one
        // full interval after construction.
        new Timer("spas-lru-cache-refresh", true).schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    refreshAll();
                } catch (Exception e) {
                    SpasLogger.error("LRUCache refresh failed", e);
                }
            }
        }, refreshInterval * 1000, refreshInterval * 1000);
    }

    private void refreshAll() {
        if (refresher != null) {
            for (Map.Entry<K, CacheValue<V>> entry : map.entrySet()) {
                V value = refresher.refresh(entry.getKey(), entry.getValue().value);
                if (value == null) {
                    // The two-argument remove deletes only while the key still maps to this
                    // wrapper, so a value put concurrently with the refresh survives.
                    map.remove(entry.getKey(), entry.getValue());
                } else {
                    entry.getValue().update(value);
                }
            }
            return;
        }
        // A batch limit of 0 or less becomes 1. For example, 5 entries with limit 2 are refreshed
        // as the chunks [0,2), [2,4) and [4,5).
        int limit = Math.max(1, batchRefresher.getBatchLimit());
        // A snapshot gives the chunks fixed bounds while other threads change the map.
        List<Map.Entry<K, CacheValue<V>>> entries = new ArrayList<Map.Entry<K, CacheValue<V>>>(map.entrySet());
        for (int from = 0; from < entries.size(); from += limit) {
            List<Map.Entry<K, CacheValue<V>>> chunk = entries.subList(from, Math.min(entries.size(), from + limit));
            Map<K, V> batch = new HashMap<K, V>();
            for (Map.Entry<K, CacheValue<V>> entry : chunk) {
                batch.put(entry.getKey(), entry.getValue().value);
            }
            Map<K, V> fresh = batchRefresher.batchRefresh(batch);
            for (Map.Entry<K, CacheValue<V>> entry : chunk) {
                // A null result map, or a key missing from it, removes that entry.
                V value = fresh == null ? null : fresh.get(entry.getKey());
                if (value == null) {
                    map.remove(entry.getKey(), entry.getValue());
                } else {
                    entry.getValue().update(value);
                }
            }
        }
    }

    /**
     * @return the value, or null when absent or older than ttl
     */
    public V get(K key) {
        CacheValue<V> cv = map.get(key);
        if (cv == null) {
            return null;
        }
        // Age counts from created, which neither update nor refresh changes, so neither a refresh
        // nor a read extends an entry's life.
        if (ttlMillis > 0 && System.currentTimeMillis() - cv.created > ttlMillis) {
            map.remove(key, cv);
            return null;
        }
        // Gives the entry the newest tick, which moves it to the end of the eviction order.
        cv.refresh();
        return cv.value;
    }

    public void put(K key, V value) {
        // A new wrapper resets created and lastUsed, even when the key was already present.
        map.put(key, new CacheValue<V>(value));
        if (map.size() > capacity) {
            cleanUp();
        }
    }

    public V remove(K key) {
        CacheValue<V> cv = map.remove(key);
        return cv == null ? null : cv.value;
    }

    public void clear() {
        map.clear();
    }

    /**
     * synchronized lets only one cleanUp sort and remove at a time; puts continue meanwhile, so
     * size can briefly stay above capacity.
     */
    private synchronized void cleanUp() {
        try {
            List<Map.Entry<K, CacheValue<V>>> entries = new ArrayList<Map.Entry<K, CacheValue<V>>>(map.entrySet());
            Collections.sort(entries, new Comparator<Map.Entry<K, CacheValue<V>>>() {
                public int compare(Map.Entry<K, CacheValue<V>> o1, Map.Entry<K, CacheValue<V>> o2) {
                    // Smallest tick first, meaning least recently used.
                    return Long.compare(o1.getValue().lastUsed, o2.getValue().lastUsed);
                }
            });
            // Stops as soon as size is back at capacity. For example, capacity 3 with 5 entries
            // removes the two smallest ticks; an entry replaced since the snapshot fails the
            // conditional remove and the loop moves on.
            for (int i = 0; map.size() > capacity && i < entries.size(); i++) {
                map.remove(entries.get(i).getKey(), entries.get(i).getValue());
            }
        } catch (Exception e) {
            SpasLogger.error(SpasLogCode.SPAS0115, null, "LRUCache failed to clean old item", e);
        }
    }

    /**
     * A cached value with its creation time and its last use.
     */
    class CacheValue<V> {
        volatile V value;

        final long created = System.currentTimeMillis();

        /**
         * This non-static inner class reads the enclosing cache's clock, so ticks are shared
         * across all of that cache's entries.
         */
        volatile long lastUsed = clock.incrementAndGet();

        CacheValue(V value) {
            this.value = value;
        }

        /**
         * Marks the value as just used.
         */
        public void refresh() {
            lastUsed = clock.incrementAndGet();
        }

        /**
         * Replaces the value; its age stays.
         */
        public void update(V newValue) {
            value = newValue;
        }
    }
}
