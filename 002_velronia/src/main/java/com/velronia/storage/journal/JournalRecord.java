package com.velronia.storage.journal;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This is interface should be implemented by all record classes
 */
public interface JournalRecord {
	
	/**
	 * @return the primary key of the record
	 */
	public int getId();
	
	/**
	 * @return the recordSize
	 */
	public int getRecordSize();
	
	public void read( RandomAccessFile raf ) throws IOException;
	public void write( RandomAccessFile raf ) throws IOException;
	public void setDeleted( boolean deleted );

	boolean isDeleted( );
	
	
	boolean accepts( JournalRecord record, int offset );	
}
