/*
 * Adds text after the pattern output: a PerfRecord message gets its describe() text, any other
 * event the event's toString(), each followed by LINE_SEP.
 */
package com.velronia.perflog;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

import unnamed.StringDecoder;

/**
 * Pattern layout that appends the description of performance records.
 */
public class PerfLayout extends PatternLayout {
    /**
     * Read once when the class loads; a later change to the property does not affect it.
     */
    public static final String LINE_SEP = System.getProperty(StringDecoder.decode(""));

    public PerfLayout() {
        super(StringDecoder.decode(""));
    }

    public String format(LoggingEvent event) {
        // The pattern given to the constructor renders first; the record text is appended after
        // it.
        String str = super.format(event);
        if (event.getMessage() instanceof PerfRecord) {
            PerfRecord prec = (PerfRecord) event.getMessage();
            str = str + StringDecoder.decode("") + prec.describe() + LINE_SEP;
        }
        else {
            str = str + event.toString() + LINE_SEP;
        }
        return str;
    }
}
