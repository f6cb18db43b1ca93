/*
 * Mutable long counter starting at zero; increment returns the new value, so the first call gives
 * 1.
 */
package com.velronia.perflog;

class Counter {
    long value = 0;

    long get() {
        return value;
    }

    long increment() {
        return ++value;
    }
}
