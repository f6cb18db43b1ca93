package com.velronia.storage.journal;

import com.velronia.util.FileUtils2;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This is a fixed size data record. Name and title are
 * cut or padded to 30 characters when written.
 *
 */
public class FixedRecord implements JournalRecord{
	
	private int id;
	private String name;
	private String title;
	private int count;

	/*
	 * Keep a "deleted" flag
	 */
	private char deleted;
	
	public int getKey() {
		return id;
	}
	
	@Override
	public void read( final RandomAccessFile raf ) throws IOException {
		
		id = raf.readInt();
		name = raf.readUTF();
		title = raf.readUTF();
		count = raf.readInt();
		deleted = raf.readChar();

	}
	
	@Override
	public void write( final RandomAccessFile raf ) throws IOException {
		
		if ( this.name.length() > 30 ) {
			this.name = this.name.substring( 0, 30 );

		} else {
			this.name = FileUtils2.pad( this.name, 30, ' ' );
		}
		
		if ( this.title.length() > 30 ) {
			this.title = this.title.substring( 0, 30 );
			
		} else {
			this.title = FileUtils2.pad( this.title, 30, ' ' );
		}

		raf.writeInt( id );
		raf.writeUTF( this.name );
		raf.writeUTF( this.title );
		raf.writeInt( count );
		raf.writeChar( deleted );
		

	}
	
	
	/**
	 * @param name
	 * @param title
	 * @param count
	 */
	FixedRecord( final int id, final String name, final String title, final int count ) {
		this.id = id;
		this.name = name;
		this.title = title;
		this.count = count;
		
		this.deleted = 'N';
	}

	@Override
	public boolean isDeleted() {
		return deleted == 'Y' ? true : false;
	}

	@Override
	@SuppressWarnings("nls")
	public String toString() {
		
		return unnamed.A.j("") + this.id + unnamed.A.j("") + name + unnamed.A.j("") + title + unnamed.A.j("") + count;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the count
	 */
	public int getCount() {
		return count;
	}

	/* (non-Javadoc)
	 * @see com.velronia.storage.journal.JournalRecord#getRecordSize()
	 */
	@Override
	public int getRecordSize() {
		
		// id, two UTF strings of 30 characters, count and deleted flag
		return 74;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param count the count to set
	 */
	public void setCount(int count) {
		this.count = count;
	}

	/* (non-Javadoc)
	 * @see com.velronia.storage.journal.JournalRecord#setDeleted(boolean)
	 */
	@Override
	public void setDeleted(boolean flag) {
		this.deleted = flag ? 'Y' : 'N';
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/* (non-Javadoc)
	 * @see com.velronia.storage.journal.JournalRecord#getId()
	 */
	@Override
	public int getId() {
		return this.id;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	FixedRecord() {

		this.id = -1;
		this.name = ""; //$NON-NLS-1$
		this.title = ""; //$NON-NLS-1$
		this.count = -1;		
	}

	@Override
	public boolean accepts(JournalRecord record, int offset) {
		
		return false;
	}

}
