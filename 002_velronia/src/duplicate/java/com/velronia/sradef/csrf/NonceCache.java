package com.velronia.sradef.csrf;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps a bounded, insertion-ordered set of recently added values as the keys of a LinkedHashMap,
 * dropping the oldest once the limit is passed; lookup and insertion lock on the same map.
 */
public class NonceCache<T> implements Serializable
{
    private final Map<T, T> cache;

    public NonceCache(final int maxEntries)
    {
        this.cache = new LinkedHashMap<T, T>()
        {

            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(java.util.Map.Entry<T, T> eldest)
            {
                // With maxEntries 5, the sixth put makes the size 6, so the eldest key is evicted
                // and five remain.
                return size() <= maxEntries ? false : true;
            }

        }
;
    }

    public boolean containsNonce(T key)
    {
        synchronized (cache)
        {
            return cache.containsKey(key);
        }
    }

    public void addNonce(T key)
    {
        synchronized (cache)
        {
            cache.put(key, null);
        }
    }

    private static final long serialVersionUID = 1L;
}
