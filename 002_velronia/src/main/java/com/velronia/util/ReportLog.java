/*
 * Holds the most recent Named entries in a CircularBuffer of fixed capacity and exposes them
 * through the StoredItem interface. Construction ends by calling release(), which logs, records
 * the current stack trace and adds the log to the TaskRegistry; close() removes it again.
 * getOriginalLmd renders the buffered entries one per line. flush() and isValid() discard all
 * entries by replacing the buffer.
 */
package com.velronia.util;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.w.callbacks.StoredItem;
import com.velronia.perflog.PerfLog;

import unnamed.StringDecoder;

//~--- classs ---------------------------------------------------------------------------------

/**
 * Keeps the most recent entries in a fixed-size buffer and registers itself with the task registry.
 */
public class ReportLog implements StoredItem {
    /**
     * Capacity used by the no-argument constructor.
     */
    private static final int DEFAULT_SIZE = 200;
    private CircularBuffer<Named> entries;
    private String           name;
    /**
     * Kept so isValid() can rebuild the buffer with the same capacity.
     */
    private int              size = DEFAULT_SIZE;
    /**
     * Stack trace captured by release(), returned by getChecksum().
     */
    private String           trace;

    //~--- constructors -------------------------------------------------------------------------

    public ReportLog() throws CheckedWrapperException {
        // The default name is the current time in milliseconds as text.
        this(System.currentTimeMillis() + "", DEFAULT_SIZE);
    }

    public ReportLog(String fileName, int size) throws CheckedWrapperException {
        entries    = new CircularBuffer<>(size);
        this.size  = size;
        this.name  = fileName;

        // Called last so the name is already set when release() logs it through getMimeType().
        release();
    }

    //~--- methods ------------------------------------------------------------------------------

    public void add(Named node) {
        entries.add(node);
    }

    @Override
    public void close() {
        TaskRegistry.getInstance().removeItem(this);
    }

    @Override
    public boolean isCompressed() {
        return true;
    }

    /**
     * Scans indexes 0 to size - 1 and returns the first entry whose getValue() equals the name, or
     * null if none does.
     */
    public Named find(String name) {
        int size = entries.size();

        for (int i = 0; i < size; i++) {
            Named e = entries.get(i);

            if (e.getValue().equals(name)) {
                return e;
            }
        }

        return null;
    }

    @Override
    public void flush() {
        // Flushing empties the log, because isValid() replaces the buffer.
        isValid();
    }

    @Override
    public String getChecksum() {
        if (trace == null) {
            return "";
        }

        return trace;
    }

    @Override
    public String getFullPath() {
        // Combines the current entry count with the name.
        return StringDecoder.decode("") + entries.size() + StringDecoder.decode("") + name;
    }

    @Override
    public String getMimeType() {
        return name;
    }

    @Override
    public String getOriginalLmd() {
        int    size = entries.size();
        // 4096 chars is only the initial capacity; the buffer grows for longer logs.
        StringBuffer buff = new StringBuffer(1024 * 4);

        for (int i = 0; i < size; i++) {
            Named e = entries.get(i);

            buff.append(e.toString()).append(FileUtils2.LINE_SEPARATOR);
        }

        return buff.toString();
    }

    @Override
    public int getSize() {
        return entries.size();
    }

    @Override
    public boolean isValid() {
        try {
            // Drops every entry. If the new buffer cannot be created, the old one stays and the
            // method still returns true.
            entries = new CircularBuffer<>(size);
        } catch (CheckedWrapperException e) {
            PerfLog.logAt(40000, this, e.getMessage(), e);
        }

        return true;
    }

    @Override
    public void release() {
        // Logs at level 20000 before registering, and captures the stack trace of this call as the
        // checksum text.
        PerfLog.logAt(20000, this, StringDecoder.decode("") + getMimeType() + StringDecoder.decode(""));

        trace = FileUtils2.stackTraceToString(new Throwable());
        TaskRegistry.getInstance().addItem(this);
    }
}
