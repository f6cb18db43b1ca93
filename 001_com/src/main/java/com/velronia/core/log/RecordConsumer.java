package com.velronia.core.log;

/**
 * This interface acts as a generic sink for Record
 */
public interface RecordConsumer 
{
    public void accept(TimingRecord rec);
}
