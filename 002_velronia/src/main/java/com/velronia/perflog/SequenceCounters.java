/*
 * Keeps one Counter per string key in a static Hashtable, creating it at zero the first time a key
 * is seen. next returns the incremented value, so a key's first next gives 1. current returns the
 * last value handed out without changing it.
 */
package com.velronia.perflog;

import java.util.Hashtable;

public class SequenceCounters {
    // One counter per key
    private static Hashtable<String, Counter> counters = new Hashtable<String, Counter>();

    public static long current(String threadName) {
        Counter c = counters.get(threadName);
        if (c == null) {
            c = new Counter();
            counters.put(threadName, c);
        }
        return c.get();
    }

    public static long next(String threadName) {
        Counter c = counters.get(threadName);
        if (c == null) {
            c = new Counter();
            counters.put(threadName, c);
        }
        return c.increment();

    }
}
