package com.velronia.log.view;

import com.velronia.perflog.PerfRecord;

/**
 * <code>EventRow</code> is an extension of <code>PerfRecord</code>.
 * In addition to <code>PerfRecord</code> information, it holds on to the
 * sequence number. 
 */
public class EventRow extends PerfRecord
{
    //-------------------------------------------------------------------------
    //ATTRIBUTES
    //-------------------------------------------------------------------------
	protected int sequenceNumber = -1;
		
	/**
	 * Return the event sequence number
	 */
	public int getSequenceNumber()
	{
		return( sequenceNumber );
	}
		
    //-------------------------------------------------------------------------
    //CONSTRUCTORS
    //-------------------------------------------------------------------------
	/**
	 * Constructor
	 */
	public EventRow( final PerfRecord record )
	{
		super(record.getDepth(), record.getSequence() );
		
		this.source = record.getSource();
		this.message = record.getMessage();
		this.startTime = record.getStartTime();
		this.category = record.getCategory();
		this.endMessage = record.getEndMessage();
		this.endTime = record.getEndTime();
		this.thread = record.getThread();
	}
	
	public void setSequenceNumber( int seq )
	{
		this.sequenceNumber = seq;
	}



	/**
	 * Constructor
	 */
	public EventRow( final int depth, final long sequence )
	{
		super( depth, sequence );
	}

}
