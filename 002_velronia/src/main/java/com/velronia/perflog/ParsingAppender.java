/*
 * Rebuilds a PerfRecord from a comma-separated rendered message and hands it to an EventSink, one
 * record per appended event.
 */
package com.velronia.perflog;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

public class ParsingAppender extends AppenderSkeleton {

    EventSink sink;

    public ParsingAppender(EventSink sink) {
        this.sink = sink;
    }

    public void close() {
    }

    public boolean requiresLayout() {
        return false;
    }

    private PerfRecord parseRecord(String raw) {
        // state counts the commas consumed; the first ten fields go into tokens, and whatever
        // follows the last stored comma stays in buffer as the message. For
        // "h,1,2,x,t,3,4,y,cat,msg", tokens[0] is "h", tokens[8] is "cat" and buffer holds "msg".
        // After ten fields, further commas stay in the message text.
        int state = 0;
        String tokens[] = new String[10];
        StringBuffer buffer = new StringBuffer(512);
        for (int i = 0; i < raw.length(); i++) {
            if (raw.charAt(i) == ',' && state < 10) {
                tokens[state++] = buffer.toString().trim();
                buffer.setLength(0);
            } else
                buffer.append(raw.charAt(i));
        }

        // Field 5 is the depth and field 6 the sequence; a message with fewer than seven fields
        // leaves nulls here and the parse throws NumberFormatException.
        PerfRecord rec = new PerfRecord(Integer.parseInt(tokens[5]), Long.parseLong(tokens[6]));
        rec.setSource(tokens[8]);
        rec.setStartMessage(buffer.toString().trim());

        // setEndMessage stamps endTime with the current time, so the explicit setEndTime from
        // field 2 must come after it.
        rec.setCategory(tokens[8]);
        rec.setEndMessage(buffer.toString().trim());
        // The host address is static in PerfRecord, so this changes what every record in the JVM
        // reports.
        rec.setHostAddress(tokens[0]);
        rec.setThread(tokens[4]);
        rec.setStartTime(Long.parseLong(tokens[1]));
        rec.setEndTime(Long.parseLong(tokens[2]));

        return rec;
    }

    protected void append(LoggingEvent event) {
        sink.accept(parseRecord(event.getRenderedMessage()));
    }
}
