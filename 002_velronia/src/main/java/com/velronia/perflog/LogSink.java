package com.velronia.perflog;

/**
 * Receives log lines forwarded from log4j.
 */
public interface LogSink {
    void write(String text, String loggerName, int level);
}
