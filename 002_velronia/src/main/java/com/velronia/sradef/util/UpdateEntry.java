/*
 * Pairs a key with a timestamp parsed from a delimited line: tokens 0 and 1 form the key, token 2
 * is the timestamp in milliseconds, and entries order newest first.
 */
package com.velronia.sradef.util;

import com.velronia.util.Tokenizer;
import com.velronia.util.FileUtils2;

import unnamed.StringDecoder;

public class UpdateEntry implements Comparable<UpdateEntry>{
	private String key;
	private long timestamp; 
	
	public void setTimestamp(long a) {
		this.timestamp = a;
	}
	
	public static long parseTimestamp(String a) {
		Tokenizer cl = new Tokenizer(a, StringDecoder.decode(""));
		return new Long(cl.getToken(2));
	}
	
	public String getKey() {
		return key;
	}
	
	public static String toKey(String a) {
		Tokenizer cl = new Tokenizer(a,StringDecoder.decode(""));
		return cl.getToken(0) + StringDecoder.decode("") + cl.getToken(1);
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	/**
	 * Returns -1 when this entry's timestamp is larger and 1 in every other case, so sorting puts
	 * the most recent entry first.
	 */
	@Override
	public int compareTo(UpdateEntry entry) {
		
		// sort in the reverse order
		if ( this.timestamp >  entry.timestamp) {
			return -1;
		}else{
			return 1;
		}
	}
	
	/**
	 * Time elapsed since the timestamp, formatted by FileUtils2 and followed by a decoded suffix.
	 */
	public String getAge() {
		return FileUtils2.formatDuration((System.currentTimeMillis() - this.timestamp)) + StringDecoder.decode("");
	}
	
	public UpdateEntry() {
	}
	
	public UpdateEntry(String a) {
		this.key = toKey(a);
		this.timestamp = parseTimestamp(a);
	}
}
