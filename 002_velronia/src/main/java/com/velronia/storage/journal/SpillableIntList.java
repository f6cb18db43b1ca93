package com.velronia.storage.journal;

import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * This class imitates an array of integer. The size of the array grows dynamically
 * and if required, the data will be spilled to a file.
 *
 */
public class SpillableIntList {
	
	/** 
	 * Potential number of values to keep in memory before spill to disk starts
	 */
	public static final int SPILL_THRESHOLD = 20000;
	
	/** 
	 * Values kept in memory
	 */
	protected int[] buffer = null;

	/** Keep number of items in this array */
	protected int count = 0;
	
	/** If data is spilled, make sure that you know which file it is using */
	protected File spillFile;

	/** Open spill file, or null until data is spilled */
	protected RandomAccessFile spillStream = null;
	
	
	/**
	 * Create fixed size array
	 */
	public SpillableIntList() {
		
		buffer = new int[ SPILL_THRESHOLD ];
	}

	/**
	 * Return -1 if not found, otherwise the index of the key
	 * 
	 * @param key
	 * @return
	 */
	public int indexOf( int key ) {
		
		return search( key, true );
	}

	
	/**
	 * Copies the values held in memory to a new temp file.
	 */
	public void spill( ) {
	
		try {
			spillFile = File.createTempFile( unnamed.A.j(""), null );
			spillStream = new RandomAccessFile( spillFile, unnamed.A.j("") );
			
			for ( int m = 0; m < SPILL_THRESHOLD; ) {
				spillStream.writeInt( buffer[ m++ ] );
			}
			
		} catch (IOException e) {
            PerfLog.logAt(40000, this, e.getMessage(), e);
		}
	
		
	}
	

	/**
	 * @param args
	 */
	@SuppressWarnings("unused")
	public static void main(String[] args) {
		
		int n = 20;
		System.out.println( unnamed.A.j("") + FileUtils2.memoryUsage() );
		
		SpillableIntList iList = new SpillableIntList();
		
		long lastTime = System.currentTimeMillis();
		for ( int m = 0; m < n; m++ ) {
			iList.append2( m*2 );
		}
		
		System.out.println( unnamed.A.j("") + ( System.currentTimeMillis() - lastTime ) + unnamed.A.j("") );
		System.out.println( unnamed.A.j("") + FileUtils2.memoryUsage() );
		
		System.out.println( unnamed.A.j("") + iList.get( 0  ) );

		System.out.println( unnamed.A.j("") + iList.get( n - 1 ) );
		for ( int m = 0; m < n; m++ ) {
			System.out.println( unnamed.A.j("") + (m*2) + unnamed.A.j("") + iList.indexOf( m*2 ) );
		}
		
		System.out.println( unnamed.A.j("") + iList.search( 5, true ) );		
		
		
		iList.close();
 
	}


	/*
	 * Close and delete the spill file, if any
	 */
	public void close() {
		
		if ( spillStream != null ) {
			try {
				spillStream.close();
				spillFile.delete();
			} catch (IOException e) {
	            PerfLog.logAt(40000, this, e.getMessage(), e);
			}
		}
		
	}


	/**
	 * @param n
	 * @return
	 */
	public int get( final int n ) {
		
		if ( count > SPILL_THRESHOLD ) {
			int j = 0;
			try {
				spillStream.seek( n * 4 );
				j = spillStream.readInt();
				spillStream.seek( spillStream.length() );
				
				return j;
			} catch (IOException e) {
	            PerfLog.logAt(40000, this, e.getMessage(), e);
			}
			return -1;
			
		} else {
			return buffer[ n ];
		}
	}
	
	/**
	 * @return
	 */
	public int size() {
		return count;
	}
	
	/**
	 * @param i
	 */
	public void append2( final int i ) {
		
		if ( count < SPILL_THRESHOLD ) {
			buffer[ count ] = i;			
		} else {
			
			try {
				if ( spillStream == null ) {
					spill();
				}
				spillStream.writeInt( i );
			} catch (Exception e) {
	            PerfLog.logAt(40000, this, e.getMessage(), e);
			}
			
			
		}
		
     	count++;
	}

	/**
	 * Overwrites the value at the given index.
	 * 
	 * @param i
	 * @param j
	 */
	public void set( final int i, final int j ) {
		
		if ( count <= SPILL_THRESHOLD ) {
			buffer[ i ] = j;		
			
		} else {
			try {
				spillStream.seek( i * 4 );
				spillStream.writeInt( j );
				// Appends continue at the end of the file
				spillStream.seek( spillStream.length() );
			} catch (IOException e) {
	            PerfLog.logAt(40000, this, e.getMessage(), e);
			}
		}
	}


	/**
	 * Search for the specified key value. There are two possible ways of getting this search done:
	 * #1 Binary Search over the values in memory, assuming they are sorted ascending.
	 * #2 Sequential: returns the first identical value found in the list.
	 * 
	 * @param key
	 * @param ascendingSort
	 * @return the index, or -1 if not found
	 */
	public int search( final int key, final boolean ascendingSort ) {
		
		boolean sorted = ascendingSort;
		
		if ( sorted ) {
			
			// Search a copy of the used part of the buffer
			int[] aworking = new int[ size() ];
			System.arraycopy( buffer, 0, aworking, 0, size() );
			
			int j = Arrays.binarySearch( aworking, key );
			if ( j >= 0 ) {
				return j;
			}
			PerfLog.logAt( 30000, this, unnamed.A.j("") );
		}
			
		// Fall back to a sequential scan
		for ( int n = 0; n < size(); ) {
			int i = get( n );
			if ( i == key ) {
				return n;
			}
			n++;
		}
		
		return -1;
	}

}
