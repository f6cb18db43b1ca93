package com.velronia.core.log;

/**
 * Defines an interface for accepting records. Used by the log4j
 * appender.
 */
public interface RecordSink 
{
    public void log(String message, String category, int level);
}
