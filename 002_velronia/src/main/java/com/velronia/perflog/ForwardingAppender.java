/*
 * Turns each log4j event into one text line built from the level, the formatted timestamp and the
 * message. It passes that line to a LogSink along with the logger name and the numeric level.
 */
package com.velronia.perflog;

import com.velronia.util.FileUtils2;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

import unnamed.StringDecoder;

public class ForwardingAppender extends AppenderSkeleton {
    private LogSink sink;

    public ForwardingAppender(LogSink sink) {
        this.sink = sink;
    }

    public void close() {
    }

    public boolean requiresLayout() {
        return false;
    }

    protected void append(LoggingEvent event) {
        // Any exception from building the line or from the sink is swallowed here, including one
        // from a null message, so it never propagates out of append.
        try {
            sink.write(event.getLevel().toString() + StringDecoder.decode("") + FileUtils2.formatTime(event.getTimeStamp()) + StringDecoder.decode("") + event.getMessage().toString(), event.getLoggerName(), event.getLevel().toInt());
        } catch (Exception e) {
        }
    }
}
