/*
 * Keeps a bounded RingBuffer of CaptchaSource entries under an id and exposes it through
 * StatusReporter. The constructor builds the buffer and then calls flush. flush logs the title,
 * stores a stack trace of the call as the description, and registers the object with ItemRegistry;
 * stop unregisters it. isEnabled, and through it refresh, replace the buffer with a new one of the
 * stored capacity.
 */
package com.velronia.util;

import com.velronia.callbacks.StatusReporter;
import com.velronia.errors.ConfigException;
import com.velronia.core.log.Logger2;

import unnamed.StringDecoder;

public class Trace implements StatusReporter {
	private static final int DEFAULT_CAPACITY = 200;
	private RingBuffer<CaptchaSource> entries;
	private int capacity = DEFAULT_CAPACITY;
	private String id;
	private String errorTrace;
	
public void addEntry( CaptchaSource entry ) {
	entries.add( entry );
}
@Override
public int getCount() {
	return entries.size();
}
@Override
public String getPath() {
	return new StringBuilder(StringDecoder.decode("")).append( entries.size() ).append(StringDecoder.decode("")).append( id ).toString();
}

@Override
public void flush() {
	Logger2.log( 20000, this, new StringBuilder(StringDecoder.decode("")).append( getTitle() ).append(StringDecoder.decode("")).toString() );
	errorTrace = FileUtils.stackTraceOf( new Throwable() );
	ItemRegistry.getInstance().register( this );
}
@Override
public String getTitle() {
	return id;
}
@Override
public void stop() {
	ItemRegistry.getInstance().unregister( this );
}
@Override
public boolean isEnabled() {
	
	try {
		// Entries added before this call are no longer reachable once the new buffer replaces the
		// old one.
		entries = new RingBuffer<>(capacity);
	} catch (ConfigException e) {
		// It was already checked in constructor and not expected to throw any exception here
		Logger2.log( 40000, this, e.getMessage(), e );
	}
	return true;
}
/**
 * Scans linearly and returns the first entry whose hint equals the argument, or null if none
 * matches.
 */
public CaptchaSource findEntry( String hint ) {
	int count = entries.size();
	for ( int i = 0; i < count; i++ ) {
		CaptchaSource source = entries.get(i);
		if ( source.getHint().equals(hint) ) {
			return source;
		}
	}
	return null;
}
@Override
public String getDescription() {
	if ( errorTrace == null ) {
		return "";
	}
	return errorTrace;
}
@Override
public boolean isReady() {
    // Always ready state.  
	return true;
}
@Override
public void refresh() {
	isEnabled();
}
@Override
public String getLabel() {
	int count = entries.size();
	StringBuffer sb = new StringBuffer(4096);
	for ( int i = 0; i < count; i++ ) {
		sb.append(entries.get(i).toString()).append(FileUtils.LINE_SEPARATOR);
	}
	return sb.toString();
}
public Trace() throws ConfigException {
	// Uses the current time in milliseconds as the id.
	this( new StringBuilder().append(System.currentTimeMillis()).toString(), DEFAULT_CAPACITY );
}
public Trace( String id, int capacity) throws ConfigException {
	entries = new RingBuffer<>( capacity );
	this.capacity = capacity;
	// The id must be set before flush, because flush logs getTitle, which returns it.
	this.id = id;	
	flush();
}

}
