/*
 * Turns each event's rendered text into a TimingRecord by splitting it on commas, and passes the
 * record to the consumer given at construction.
 */
package com.velronia.core.log;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * This is a log4j appender to capture the request performance parameters.
 */
public class RecordAppender extends AppenderSkeleton
{
    RecordConsumer consumer;
    
    public RecordAppender(RecordConsumer consumer)
    {
        this.consumer = consumer;
    }
    
    @Override
    public void close() 
    {
    }

    @Override
    public boolean requiresLayout() 
    {
        return false;
    }

    @Override
    protected void append(LoggingEvent event) 
    {
        consumer.accept(parseRecord(event.getRenderedMessage()));
    }
    
    private TimingRecord parseRecord(String s)
    {
        String[] v = new String[10];
        StringBuffer b = new StringBuffer(512);
        int count = 0;
        
        int i=0;
        while ( i < s.length())
        {
            // Only the first ten commas split fields; later commas stay in the trailing text,
            // which becomes the message and the key.
            if ( s.charAt(i) == ',' && count < v.length)
            {
                v[count++] = b.toString().trim();
                b.setLength(0);
            }
            else
            {
                b.append(s.charAt(i));
            }
            i++;
        }
        // For "h,10,20,x,n,3,500,y,s,tail" this gives level 3, timeout 500, source and category s,
        // host h, name n, start 10, end 20 and message tail; fields 3, 7 and 9 are not read.
        TimingRecord r = new TimingRecord(Integer.parseInt(v[5]), Long.parseLong(v[6]));
        r.setSource(v[8]);
        r.setMessage(b.toString().trim());
        r.setCategory(v[8]);
        r.setKey(b.toString().trim());
        r.setHostAddress(v[0]);
        r.setName(v[4]);
        // The parsed start and end times must be set last, because setMessage and setKey stamp
        // both with the current time.
        r.setStartTime(Long.parseLong(v[1]));
        r.setEndTime(Long.parseLong(v[2]));
        return r;
    } 
}
