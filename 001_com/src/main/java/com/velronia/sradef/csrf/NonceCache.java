/*
 * Holds a bounded set of nonces in insertion order and drops the oldest once more than maxSize are
 * stored. Every access is synchronized on the map, since concurrent requests can share one
 * session's cache; containsNonce and addNonce simply delegate to contains and add.
 */
package com.velronia.sradef.csrf;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Nonces are stored in a bounded cache; the oldest entry is evicted once the
 * size limit is exceeded.
 */
public class NonceCache<T> implements Serializable {

    /**
     * The nonces are the keys, and every value is null.
     */
    private final Map<T, T> entries;

    private static final long serialVersionUID = 1L;

    public boolean contains(T key) {
        synchronized (entries) {
            return entries.containsKey(key);
        }
    }

    public void add(T key) {
        synchronized (entries) {
            // Adding a key that is already present keeps its original position, because the map
            // keeps insertion order.
            entries.put(key, null);
        }
    }

    public NonceCache(final int maxSize) {
        entries = new LinkedHashMap<T, T>() {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<T, T> eldest) {
                // Checked after each insertion: with maxSize 5, the sixth distinct add evicts the
                // first.
                if (size() > maxSize) {
                    return true;
                } else {
                    return false;
                }
            }
        };
    }

    public boolean containsNonce(T key)
    {
        return contains(key);
    }

    public void addNonce(T key)
    {
        add(key);
    }
}
