/*
 * Holds one timed request: its level, its timeout, start and end times in epoch milliseconds, and
 * descriptive texts. The host address is kept in a static field shared by every instance. An end
 * time of -1 marks an unfinished record, and describe() and getDuration() branch on it. Because
 * the host address is static, Java serialization does not carry it.
 */
package com.velronia.core.log;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

import unnamed.StringDecoder;

/**
 * Definition of a Timing Record
 *
 */
public class TimingRecord implements Serializable
{
    // Local IP address
    protected static String hostAddress = null;
    
    protected String name;
    
    protected String category;
    
    protected int level;
    
    protected long timeout;
    
    // Start time in milliseconds since epoch
    protected long startTime;
    
    // End time in milliseconds since epoch
    protected long endTime;
    
    // Source of the request
    protected String source;
    
    // Message that may be displayed along with this request
    protected String message;
    
    // Key associated with this log message
    protected String key;
    
    /**
     * The first construction resolves the local host address. If the lookup fails, the field is
     * set to an empty string, which is not null, so later instances skip the lookup.
     */
    public TimingRecord(int level, long timeout)
    {
        if ( hostAddress == null )
        {
            try 
            {
                hostAddress = InetAddress.getLocalHost().getHostAddress();
            } 
            catch (UnknownHostException e) 
            {
                hostAddress = "";
            }
        }
        
        this.timeout = timeout;
        this.level = level;
        this.startTime = 0;
        this.endTime = -1;
    }
    
    public void setSource(String source)
    {
        this.source = source;
    }
    
    /**
     * Besides storing the message, this stamps the start time with the current clock, so calling
     * setMessage and then setKey times the span between the two calls.
     */
    public void setMessage(String message)
    {
        this.startTime = System.currentTimeMillis();
        this.message = message;
    }
    
    /**
     * Besides storing the key, this stamps the end time, which marks the record as finished.
     */
    public void setKey(String key)
    {
        this.endTime = System.currentTimeMillis();
        this.key = key;
    }
    
    public long getEndTime()
    {
        return endTime;
    }
    
    /**
     * With start 1000 and end 1250 the duration is 250; an unset end gives -1.
     */
    public long getDuration()
    {
        if ( this.endTime == -1 ) return -1;
        return this.endTime - this.startTime;
    }
    
    public String getMessage()
    {
        return message;
    }
    
    public String getSource()
    {
        return source;
    }
    
    public String getName()
    {
        return name;
    }
    
    public int getLevel()
    {
        return level;
    }
    
    public long getStartTime()
    {
        return startTime;
    }
    
    public long getTimeout()
    {
        return timeout;
    }
    
    public String getKey()
    {
        return key;
    }
    
    /**
     * Writes the static field, so the new address shows in every record's getHostAddress2() and
     * toString().
     */
    public void setHostAddress(String hostAddress)
    {
        TimingRecord.hostAddress = hostAddress;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }
    
    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }
    
    public void setCategory(String category)
    {
        this.category = category;
    }
    
    public String getCategory()
    {
        return category;
    }
    
    /**
     * Returns a String that describes this entry
     */
    public String describe()
    {
        if ( endTime == -1 )
        {
            return StringDecoder.decode("") + name + StringDecoder.decode("") + level + StringDecoder.decode("") + timeout + StringDecoder.decode("") + source + StringDecoder.decode("") + message;
        }
        else
        {
            return StringDecoder.decode("") + name + StringDecoder.decode("") + level + StringDecoder.decode("") + timeout + StringDecoder.decode("") + getDuration() + StringDecoder.decode("") + source + StringDecoder.decode("") + message;
        }
    }
    
    public String getHostAddress2()
    {
        return hostAddress;
    }
    
    /**
     * Prefixes the host address and the raw start and end times to describe().
     */
    public String toString()
    {
        return hostAddress + StringDecoder.decode("") + startTime + StringDecoder.decode("") + endTime + StringDecoder.decode("") + describe();
    }
}
