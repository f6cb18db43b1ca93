/*
 * SortedIntList keeps int values as boxed Integers in an ArrayList, with lookups that can try a
 * binary search before a linear scan. Binary search only gives reliable hits when the list is in
 * ascending order, which add does not maintain; sort() must be called first, or values must be
 * added in order. The main method fills the list with ascending even numbers and prints lookup
 * results as a benchmark.
 */
package com.velronia.store;

import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.StringDecoder;

/**
 * 
 * An array based list of integers, searched with a binary search or
 * a linear search.
 *
 */
public class SortedIntList {
	protected List<Integer> values;
	protected File backingFile;
	protected RandomAccessFile file = null;
	protected int lastIndex;
	public static final int LIMIT = 20000;

	/**
	 * When sort is true, a hit (a non-negative index) returns at once. A miss is logged and falls
	 * through to a linear scan, so the result is an index or -1. For example, with [0,2,4] and key
	 * 3, the binary search returns -2, the miss is logged, and indexOf returns -1.
	 */
	public int search( int key, boolean sort ){
		
		if( sort ){
			// toArray copies the list into an Object[], so each call costs a full copy, and
			// elements are compared through their Comparable ordering.
			int index = Arrays.binarySearch( values.toArray(), new Integer( key ));
			if( index >= 0 )
				return index;
			else
				Logger2.log( 30000, this, new StringBuilder( StringDecoder.decode( "" )).append( key ).append( StringDecoder.decode( "" ) ).append( values.size() ).toString());
		}
		long start = System.currentTimeMillis();
		// The linear scan returns the first element equal to key, works on unsorted data and gives
		// -1 when key is absent.
		int i = values.indexOf( new Integer( key )); // Linear search
		Logger2.log( 10000, this, new StringBuilder( StringDecoder.decode( "" )).append( System.currentTimeMillis() - start ).append( StringDecoder.decode( "" )).toString() );
		return i;
	}
	
	/**
	 * Sorts ascending in place, which is the order the binary search in search() relies on.
	 */
	public void sort(){
		Collections.sort( values ); 
	}
	
	/**
	 * Returns the index of an element.  A binary search is tried first, then
	 * a linear search.
	 * @param key the value to be found
	 */
	public int indexOf( int key ){
		return search( key, true );
	}
	public void setValue( int index, int value ){
		values.set( index, new Integer( value ));
	}
	
	public int size(){
		return values.size();
	}
	
	public void close(){
	}
	
	public void add( int value ){
		values.add( new Integer( value )); 
	}
	
	public void clear(){
		// Replaces the list with a new one rather than emptying the old one, so a List obtained
		// earlier keeps its contents.
		values = new ArrayList<Integer>(2000);
	}
	
	public int get( int index ){
		return values.get( index ).intValue();
	}
	
	public SortedIntList(){
		lastIndex = 0;
		values = new ArrayList<Integer>(2000);
	}
	
	public void flush(){
		
	}
	
	public static void main( String[] args ) {
		int i;
		int COUNT = 2000000;
		long start;
		
		System.out.println( new StringBuilder( StringDecoder.decode( "" )).append( FileUtils2.banner()).toString());
		SortedIntList list = new SortedIntList();
		
		start = System.currentTimeMillis();
		for( i = 0; i < COUNT; i++ ){
			// Values are 0, 2, …, 3999998 in ascending order, so binary lookups of even keys hit
			// directly; indexOf(20) returns 10.
			list.add( i * 2 );
		}
		System.out.println( new StringBuilder( StringDecoder.decode( "" )).append( System.currentTimeMillis() - start ).append( StringDecoder.decode( "" )).toString() );
		System.out.println( new StringBuilder( StringDecoder.decode( "" )).append( FileUtils2.banner()).toString());
		System.out.println( new StringBuilder( StringDecoder.decode( "" )).append( list.get(0)).toString());
		System.out.println( new StringBuilder( StringDecoder.decode( "" )).append( list.get(COUNT-1)).toString());
		System.out.println( new StringBuilder( StringDecoder.decode( "" )).append( list.indexOf( 20 )).toString());
		System.out.println( new StringBuilder( StringDecoder.decode( "" )).append( list.indexOf( 100 )).toString());
		System.out.println( new StringBuilder( StringDecoder.decode( "" )).append( list.indexOf( 2000 )).toString());
		System.out.println( new StringBuilder( StringDecoder.decode( "" )).append( list.indexOf( 20000 )).toString());
		System.out.println( new StringBuilder( StringDecoder.decode( "" )).append( list.indexOf( 90000 )).toString());
		// 5 is odd, so the binary search misses, the miss is logged, and a linear scan over all
		// 2,000,000 entries returns -1.
		System.out.println( new StringBuilder( StringDecoder.decode( "" )).append( list.indexOf( 5 )).toString());
	
		list.close();
		
	}

}
