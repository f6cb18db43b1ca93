/*
 * Builds a text dump of every live thread from the platform ThreadMXBean. Each entry has the
 * quoted thread name, its state on the next line, one line per stack frame, and a trailing blank
 * line. All lines are separated with CRLF.
 */
package com.velronia.util;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

import unnamed.StringDecoder;

/**
 * Produces a thread dump similar to Java (kill -3)
 *
 */
public class ThreadDump {

    private static final String NEWLINE = "\r\n";
	
	public static String dumpAllThreads() {
	       StringBuffer dump = new StringBuffer();
	       ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
	       // Asks for up to 10000 frames per thread so deep stacks are not cut short; the thread
	       // ids are a snapshot taken at this call.
	       ThreadInfo[] threadInfos = threadMXBean.getThreadInfo(threadMXBean.getAllThreadIds(), 10000);
	       for (ThreadInfo threadInfo : threadInfos) {
	           dump.append('"');
	           dump.append(threadInfo.getThreadName());
	           dump.append(StringDecoder.decode(""));
	           Thread.State state = threadInfo.getThreadState();
	           dump.append(NEWLINE);
	           dump.append(StringDecoder.decode("") + state);
	           StackTraceElement[] stackTraceElements = threadInfo.getStackTrace();
	           for (StackTraceElement stackTraceElement : stackTraceElements) {
	               dump.append(NEWLINE).append(StringDecoder.decode("")).append(stackTraceElement);
	           }
	           dump.append(NEWLINE);
	           dump.append(NEWLINE);
	       }
	       return dump.toString();
	   }
}
