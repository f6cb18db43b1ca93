/*
 * Lets threads hand objects to each other by key. put() appends an item and wakes all waiting
 * threads. A taker scans for an item equal to its key, removes and returns it, and otherwise waits
 * on the same monitor and scans again. Every method synchronizes on the queue.
 */
package com.velronia.util;

import java.util.ArrayList;

//~--- classs ---------------------------------------------------------------------------------

public class SyncQueue {
    ArrayList<Object> items = new ArrayList<>();

    public synchronized Object take(Object key) {
        // A timeout of 0 waits without limit until an equal item arrives or the thread is
        // interrupted.
        return takeWithTimeout(key, 0);
    }

    public synchronized Object takeWithTimeout(Object key, long millis) {
        boolean triedOnce = false;
        Object  rc        = null;

        try {
            while (true) {
                // Scans from the end, so the most recently put equal item is taken first.
                for (int i = items.size() - 1; i >= 0; i--) {
                    Object cur = items.get(i);

                    if (key.equals(cur)) {
                        items.remove(i);

                        return cur;
                    }
                }

                if (triedOnce) {
                    break;
                } else {
                    // wait() releases the monitor so put() can run; after notifyAll every waiter
                    // rescans, and only one can take a given item.
                    wait(millis);

                    // With a timeout, only one more look is taken after waiting
                    if (millis != 0) {
                        // With a timeout only one wait happens: for 500 ms, scan, wait up to 500
                        // ms, scan again, then return null.
                        triedOnce = true;
                    }
                }
            }
        } catch (InterruptedException e) {

            // Interrupted: give up and return null
        }

        // Reached only with no match, after the timeout or an interrupt, so null is returned.
        return rc;
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized void put(Object item) {
        items.add(item);
        notifyAll();
    }
}
