/*
 * Serializable record of one timed section: nesting depth, sequence number, source, thread, start
 * and end messages and times. setStartMessage and setEndMessage stamp the current time as they
 * store text. endTime stays -1 until an end is set, which describe and getDuration use to tell an
 * open section from a closed one. The host address is one static field shared by all records.
 */
package com.velronia.perflog;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

import unnamed.StringDecoder;

public class PerfRecord implements Serializable {
    protected String      category;
    protected String      endMessage;
    protected long        sequence;
    protected String      source;
    protected int         depth;
    protected long        endTime;
    /**
     * Static fields are not serialized, so a record read on another JVM reports that JVM's host.
     */
    protected static String hostAddress = null;
    protected String      message;
    protected long        startTime;
    protected String      thread;

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setHostAddress(String hostAddress) {
        // An instance setter that changes the class-wide value for every record.
        PerfRecord.hostAddress = hostAddress;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    public String getCategory() {
        return category;
    }

    public String getEndMessage() {
        return endMessage;
    }

    public String getMessage() {
        return message;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getSource() {
        return source;
    }

    public String getThread() {
        return thread;
    }

    public String getHostAddress2() {
        return hostAddress;
    }

    public void setEndMessage(String message) {
        // The end time is always the moment of this call; a later setEndTime overrides it.
        this.endTime = System.currentTimeMillis();

        this.endMessage = message;
    }

    public String toString() {
        return hostAddress + StringDecoder.decode("") + startTime + StringDecoder.decode("") + endTime + StringDecoder.decode("") + describe();
    }

    public void setStartMessage(String message) {
        this.message = message;
        this.startTime = System.currentTimeMillis();
    }

    public String describe() {
        // An open record leaves out the duration, since getDuration would return -1.
        if (endTime == -1) {
            return StringDecoder.decode("") + thread + StringDecoder.decode("") + depth + StringDecoder.decode("") + sequence + StringDecoder.decode("") + source + StringDecoder.decode("") + message;
        }
        return StringDecoder.decode("") + thread + StringDecoder.decode("") + depth + StringDecoder.decode("") + sequence + StringDecoder.decode("") + getDuration() + StringDecoder.decode("") + source + StringDecoder.decode("") + message;
    }

    public PerfRecord(int depth, long seq) {
        // After a failed lookup the address becomes "", which is not null, so later records skip
        // the lookup.
        if (hostAddress == null)
            try {
                this.hostAddress = InetAddress.getLocalHost().getHostAddress();
            } catch (UnknownHostException e) {
                this.hostAddress = "";
            }
        this.sequence = seq;
        this.depth = depth;
        // startTime is 0 and endTime -1 until setStartMessage and setEndMessage stamp real times.
        this.startTime = this.endTime = 0L;
        this.endTime = -1;
    }

    public int getDepth() {
        return depth;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getDuration() {
        if (endTime == -1) return -1;
        // Start 1000 and end 1250 give a duration of 250 milliseconds.
        return endTime - startTime;
    }

    public long getSequence() {
        return sequence;
    }

}
