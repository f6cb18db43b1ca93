/*
 * Formats events with a fixed pattern, then appends a body and a suffix; the suffix is read from a
 * system property once, when the class loads.
 */
package com.velronia.core.log;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

import unnamed.StringDecoder;

/**
 * A log4j Layout that appends the description of timing records
 */
public class MessageLayout extends PatternLayout
  {
    private static final String suffix;

    public MessageLayout()
      {
        super(StringDecoder.decode(""));
      }

    public String format(LoggingEvent loggingevent)
      {
        String msg = super.format(loggingevent);
        // Timing records are shown through describe(); any other message appends the event
        // object's own toString() instead.
        if( (loggingevent.getMessage() instanceof TimingRecord))
          {
            TimingRecord r = (TimingRecord)loggingevent.getMessage();
            return msg + StringDecoder.decode("") +r.describe()+ suffix;
          } else
          {
            return msg + loggingevent.toString() + suffix;
          }
      }

    static
      {
        suffix = System.getProperty(StringDecoder.decode(""));
      }
  }
