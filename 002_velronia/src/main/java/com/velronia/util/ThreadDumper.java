/*
 * Builds a text dump of every live thread from the platform ThreadMXBean. For each thread it
 * writes the quoted name, then the state, then one stack frame per line, with CRLF line breaks and
 * a blank line between threads.
 */
package com.velronia.util;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

import unnamed.StringDecoder;

/**
 * Utility to dump threads to a String
 * 
 */
public class ThreadDumper {
    private static final String NEWLINE = "\r\n";

    /**
     * Dump thread stack traces to a string.
     * @return String representing stack traces
     */
    public static String dumpThreads(){
        StringBuffer ret = new StringBuffer();
        ThreadMXBean tmxb = ManagementFactory.getThreadMXBean();
        // Asks for at most 10000 stack frames per thread, so deeper stacks are cut off at that
        // depth.
        for (ThreadInfo ti : tmxb.getThreadInfo(tmxb.getAllThreadIds(), 10000)) {
            ret
            .append('\"')
            .append(ti.getThreadName())
            .append(StringDecoder.decode(""))
            ;
            Thread.State ts = ti.getThreadState();
            ret
            .append(NEWLINE)
            .append(StringDecoder.decode(""))
            .append(ts)
            ;

            for (StackTraceElement ste : ti.getStackTrace()) {
                ret
                .append(NEWLINE)
                .append(StringDecoder.decode(""))
                .append(ste)
                ;
            }
            // Two line breaks end the last frame line and leave a blank line before the next
            // thread.
            ret
            .append(NEWLINE)
            .append(NEWLINE)
            ;
        }
        return ret.toString();
    }

}
