package com.valtarix.moa.contact.userinfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Statically sized LRU cache, that is a simple map which discards the least recently used items when reaching the maxSize.
 * This cache is thread safe.
 *
 * @param <K> The cache key type.
 * @param <V> The cache value type.
 */

class LruCache2<K, V> {

    private final LinkedHashMap<K, V> map;
    private int size;
    private int maxSize;

    /**
     Create a new statically sized LRU cache.
     * @param maxSize The maximum size of the cache.
     * @throws IllegalArgumentException When the <value>maxSize</value> is zero or negative.
     */
    LruCache2(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        // With access order true, get and put move an entry to the end, so the first entry in
        // iteration is always the least recently used.
        this.map = new LinkedHashMap<K, V>(0, 0.75f, true);
    }

    /**
     * Empty the entire cache.
     */
    void evictAll() {
        synchronized (this) {
            map.clear();
            size = 0;
        }
    }

    /**
     * Get an object from the cache.
     */
    V get(K key) {
        V result;
        // A null key returns null without touching the map.
        if (key == null) {
            result = null;
        } else {
            synchronized (this) {
                result = map.get(key);
            }
        }

        return result;
    }

    /**
     * Add an object to the cache.
     */
    V put(K key, V value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }
        synchronized (this) {
            // Size is counted up first and taken back when the key only replaced an existing
            // value, so it matches the map's entry count.
            size++;
            V previous = map.put(key, value);
            if (previous != null) {
                size--;
            }
            // One eviction per put is enough because size can pass maxSize by at most one. With
            // maxSize 2 holding A and B, putting C removes A.
            if (size > maxSize) {
                Map.Entry<K, V> entry = map.entrySet().iterator().next();
                if (entry != null) {
                    map.remove(entry.getKey());
                    size--;
                }
            }
            return previous;
        }
    }
}
