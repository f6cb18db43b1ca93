/*
 * Passes each event to a RecordSink as one text line built from the level, the formatted timestamp
 * and the message, together with the logger name and the numeric level.
 */
package com.velronia.core.log;

import com.velronia.util.FileUtils2;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

import unnamed.StringDecoder;

/**
 * This appender forwards each event as text to a RecordSink.
 *
 */
public class SinkAppender extends AppenderSkeleton
{
    private RecordSink sink;
    public SinkAppender(RecordSink sink)
    {
        this.sink = sink;
    }

    public void close() {
    }

    public boolean requiresLayout() {
        return false;
    }

    protected void append(LoggingEvent event) 
    {
        // Any exception, such as one from a null message or from the sink, is swallowed, so that
        // event is simply dropped.
        try
        {
            sink.log(event.getLevel().toString() + StringDecoder.decode("") + FileUtils2.formatTime(event.getTimeStamp()) + StringDecoder.decode("") + event.getMessage().toString(), event.getLoggerName(), event.getLevel().toInt());
        }
        catch (Exception e){}
    }
}
