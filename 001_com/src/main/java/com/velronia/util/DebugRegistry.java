package com.velronia.util;

import java.util.Enumeration;
import java.util.Hashtable;

import unnamed.StringDecoder;

public class DebugRegistry {
	private static class Entry {
		private String name;
		private long timestamp;
		private String trace;
	}
	private Hashtable<String, Entry> store = new Hashtable<String, Entry>(599);

	private static DebugRegistry instance = null;
	
	public static DebugRegistry getInstance() {
		if ( instance == null ) {
			instance = new DebugRegistry();	
		}
		return instance;
		
	}
	
	public String dumpRecent() {
		long r = 60 * 1000;
		return dump( r );
	}
	public void remove( String id ) {
		if ( id == null ) {
			return;
		}
		store.remove( id );
	}
	public String store( String name, boolean includeStackTrace ) {
		if ( name == null ) {
			return "";
		}
		Entry e = new Entry();	// Create our entry from passed parameters
		if ( includeStackTrace ) {
			e.trace = FileUtils.stackTraceOf( new Throwable() );	
		}
		e.name = name;
		e.timestamp = System.currentTimeMillis();
		StringBuilder key = new StringBuilder().append( e.timestamp ).append("").append( FileUtils.randomInt(0,100000) );	// To make sure that there are no key collisions
		store.put( key.toString(),e );	// save for later use
		return key.toString();
	}
	
	private DebugRegistry() {
		
	}
	/**
	 * Returns a readable dump of what is in the registry. If 'age' is specified, values older than that in milliseconds will
	 * be shown. Age should be 0 if all is desired.
	 * 
	 * @param age Maximum age in milliseconds in history
	 * @return the dump text
	 */
	public String dump( long age ) {
		Enumeration elements = store.elements();
		StringBuffer sb = new StringBuffer(1024);
		int total = 0;
		int matched = 0;
		String newline = "\r\n";
		sb.append(  new StringBuilder().append( StringDecoder.decode("") ).append( age ).append( StringDecoder.decode("") ).append( newline  ).toString() );
		sb.append(StringDecoder.decode(""))
		   .append( newline );
		long now = System.currentTimeMillis();
		while ( elements.hasMoreElements() ) {
			total++;
			Entry e = (Entry)elements.nextElement();
			if ( e.timestamp < now - age ) {
			   matched++;
			   sb.append( new StringBuilder().append( StringDecoder.decode("") ).append( matched ).append( StringDecoder.decode("") ).append( newline ).toString() );
			   sb.append( new StringBuilder().append( StringDecoder.decode("") ).append( e.name.toString() ).append( newline ).toString() );
			   sb.append( new StringBuilder().append( StringDecoder.decode("") ).append( FileUtils.formatTime( e.timestamp ) ).append( newline ).toString() );
			   sb.append( new StringBuilder().append( StringDecoder.decode("") ).append( e.trace == null ? "" : e.trace ).append( newline ).toString() );
			   sb.append( newline );
			}
		}
		
		
		
		
		sb.append(newline)
		   .append( StringDecoder.decode("") );
		sb.append( newline ).append( StringDecoder.decode("") ).append( total );
		sb.append( newline ).append( StringDecoder.decode("") ).append( matched );
		sb.append( newline ).append( StringDecoder.decode("") ).append( FileUtils.formatTime( now ) );
		return sb.toString();
	}
}
