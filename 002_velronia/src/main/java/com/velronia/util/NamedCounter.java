package com.velronia.util;

/**
 *  Object that holds a name and a count.
 * 
 */
public class NamedCounter {
    
    /** Thread name or label associated with this counter */
    protected String threadName;
    
    /** Counter value */
    protected int count;

    /**
     *  Default constructor. It sets the name to the current thread's name
     */
    public NamedCounter() {
        this.threadName = Thread.currentThread().getName();
    }

    /**
     *  Returns the counter
     * @return the counter
     */
    public int getCount() {
        return count;
    }

    /**
     *  Returns the thread name
     * @return the thread name
     */
    public String getThreadName() {
        return threadName;
    }
    
    /**
     *  Sets the counter
     * 
     * @param count Count
     */
    public void setCount(int count) {
        this.count = count;
    }
}
