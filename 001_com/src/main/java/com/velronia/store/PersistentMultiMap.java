package com.velronia.store;

import com.velronia.errors.ConfigException;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.core.log.Logger2;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import unnamed.StringDecoder;

/**
 * A persistent hashtable (each key maps to a set of values)
 *   
 *
 */
public abstract class PersistentMultiMap {
	// ----------------- Set of abstract methods, implemented in sub classes ---------------->
	protected abstract File storageFile();
	protected boolean isCaseInsensitive(){
		return false;
	}
	protected abstract String getSeparator();
	protected void check( String key, String value ) throws ConfigException {
	}
	// <---------------------- Abstract methods end here ------------------------------------

	protected StringBuffer buffer = new StringBuffer();
	protected Hashtable<String, Set<String>> entries;
	protected boolean dirty;

	public int size(){
		return entries.size();
	}
	
	public PersistentMultiMap(){
		entries = new Hashtable<String, Set<String>>();
		dirty = false;
		load();
		
	}
	
	/**
	 * Saves the contents of the Hashtable to the persistent
	 * storage
	 */
	public synchronized void save(){
		if( !dirty ){
			return;
		}
		
		File f = storageFile();
		try{
			FileOutputStream fos = new FileOutputStream( f, false );  // don't append
			OutputStream os = new BufferedOutputStream( fos );
			for( Enumeration<String> e = entries.keys(); e.hasMoreElements(); ){
				String key = e.nextElement();
				
				Set<String> v = entries.get( key );
				StringBuffer sb = new StringBuffer();
				sb.append( key ).append( getSeparator() );
				sb.append( FileUtils2.join(v, getSeparator() ));
				sb.append( FileUtils2.LINE_SEPARATOR );
				os.write( sb.toString().getBytes( StandardCharsets.UTF_8 ));
			}
			os.close();
			fos.close();
			dirty = false;
		}catch( IOException e ){
			Logger2.log( 40000, this, new StringBuilder( StringDecoder.decode( "" )).append( f ).append( StringDecoder.decode( "" )).append( f ).toString());
		}
	}
	
	/**
	 * Loads the contents into this Hashtable from a persistent store
	 */
	public void load(){
		File f = storageFile();
		if( !f.exists() ){
			return;
		}
		
		String text = "";
		Tokenizer t;
		
		try{
			
			FileInputStream fis = new FileInputStream( storageFile() );
			Reader reader = new BufferedReader( new InputStreamReader( fis, StandardCharsets.UTF_8 ) );
			LineNumberReader lnr = new LineNumberReader( reader );
			while( (text = lnr.readLine() ) != null ){
				text = text.trim();
				if( text.startsWith( StringDecoder.decode( "" ))){
					continue; // Skip this line
				}
				t = new Tokenizer( text, getSeparator(), true ); 
				int numTokens = 0;
				
				// First check if there are any tokens
				if( (numTokens = t.countTokens() ) < 2 ){
					
					// That's not a valid line; keep it in the buffer
					buffer.append( text ).append( FileUtils2.LINE_SEPARATOR );
					continue;
				}
				
				// First token is the key
				String key = t.token( 0 );
				
				// Remaining non-blank tokens are the values; the set drops duplicates
				Set<String> values = new HashSet<String>(5);
				for( int i = 1; i < numTokens; i++ ){
					String value = t.token( i );
					if( value.trim().length() > 0 ){
						values.add( value );
					}
				}
				
				// Add the key/value pair to our hashtable
				entries.put( key, values );
			}
			lnr.close();
			reader.close();
			
		}catch( IOException e ){
			Logger2.log( 40000, this, new StringBuilder( StringDecoder.decode( "" )).append( f ).append( StringDecoder.decode( "" )).append( e.getMessage()).toString());
		}
	}
	
	/**
	 * Add an entry to the persistent hash table
	 * @param key the key
	 * @param value the value that has to be associated with the key
	 * @throws ConfigException if the key or value is null, or the entry is rejected
	 */
	public void add2( String key, String value ) throws ConfigException{
		if( value == null || key == null ){
			throw new ConfigException( StringDecoder.decode( "" ));
		}
		
		// Let subclasses validate the entry
		check( key, value );
		
		if( isCaseInsensitive() ){
			value = value.toLowerCase();
		}
		
		// See if the key already has values
		if( entries.containsKey( key )){
			Set<String> queue = (Set<String>)entries.get( key );
			queue.add( value );
		}else{
			Set<String> queue = new HashSet<String>();
			queue.add( value );
			entries.put( key, queue );
		}
		dirty = true;
	}
	
	
	/**
	 * Get the values associated with this key
	 * @param key the key
	 * @return the values as a set, null if none found
	 */
	public Set<String> getValues( String key ){
		return (Set<String>)entries.get( key );
	}
}
