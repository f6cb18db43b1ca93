/*
 * Keeps a Hashtable in memory and mirrors it to a UTF-8 text file. Each line holds the key length
 * as three zero-padded digits, then the key, then the value's toString. The constructor loads an
 * existing file and converts values to Integer, Long or String by type. flush rewrites the whole
 * file, so put and remove change only memory until it is called.
 */
package com.velronia.cache.store;

import com.velronia.errors.ConfigException;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Iterator;

import unnamed.StringDecoder;

/**
 * Persistent Version of Hashtable. Writes content to a file based flat file.
 * 
 */
public class PersistentHashtable<K,V> extends Hashtable<K,V> {

	static final public byte TYPE_INTEGER = 1;

	static final public byte TYPE_LONG = 2;

	static final public byte TYPE_STRING = 0;

	protected int type;

	protected File file;

	/**
	 * @param file
	 * @param type
	 *            "1", Integer. "2", Long. All other values, String
	 */
	public PersistentHashtable(File file, int type) throws ConfigException {
		// With a null file nothing is loaded, the type stays 0, and flush has no file to write to.
		if (file == null) {
			return;
		}
		this.file = file;
		this.type = type;

		ensureParentDir();

		// Load data in memory
		if (file.exists()) {
			try {
				load();
			} catch (IOException e) {
				// A read error is logged and construction still succeeds, keeping the entries put
				// before the error.
				Logger2.logError( 40000, this, StringDecoder.decode("") + file + StringDecoder.decode("")
						+ e.getMessage());
			}
		}
	}

	/**
	 * Writes all entries to the file.
	 * 
	 * @throws IOException
	 */
	public void flush() throws IOException {

		// FileOutputStream truncates the file, so entries removed since loading vanish from it.
		BufferedWriter bw = new BufferedWriter(
			new OutputStreamWriter(
			new FileOutputStream(file), StandardCharsets.UTF_8));
		
	    for( Iterator iter = this.keySet().iterator(); iter.hasNext(); ) {
	    	
	        Object key = iter.next(); 
	        String k = key.toString(); 
	        String v = this.get(key).toString() ;
	        
	        // Keys longer than 999 characters don't fit the 3-digit length prefix
	        if( k.length() > 999 ) continue ;
	        
	        StringBuffer sb = new StringBuffer() ;
	        // For example, key "abc" with value 333 becomes the line "003abc333".
	        sb.append( FileUtils2.padLeft( new StringBuilder().append(k.length()).toString() , 3, '0') )
	        	.append( k ) 
	        	.append( v ) 
	        	.append( "\r\n" ) ;
	        bw.write( sb.toString() ) ;
	    }
	    bw.flush() ;
	    bw.close() ;
	}

	public File getFile() {
		return file;
	}

	private void load() throws IOException {

		BufferedReader br = new BufferedReader(
			      new InputStreamReader(
			      new FileInputStream(file), StandardCharsets.UTF_8));

		for (String line; (line = br.readLine()) != null;) {

			if (line.trim().isEmpty())
				continue;

			// If the first three characters are not digits, the default -1 makes the check below
			// skip the line.
			int iLen = FileUtils2.parseIntOrDefault(line.substring(0, 3),
					-1);

			if (iLen == -1 || line.length() < iLen) {
				continue;
			}

			try {
				// A line shorter than iLen + 3 makes substring throw; the catch below absorbs it
				// and drops that line.
				String k = line.substring(3, iLen + 3);
				String v = line.substring(iLen + 3);

				// A value that does not parse as an Integer or a Long also throws and is dropped
				// in the same way.
				if (type == PersistentHashtable.TYPE_INTEGER) {
					put((K) k, (V) new Integer(v));
				} else if (type == PersistentHashtable.TYPE_LONG) {
					put((K) k, (V) new Long(v));
				} else {
					put((K) k, (V) v);
				}
			} catch (Throwable t) {
			}
		}
		br.close();
	}

	private void ensureParentDir() throws ConfigException {
		File parent = file.getParentFile();
		// A null parent means a bare file name in the working directory, so nothing needs
		// creating.
		if (parent == null || parent.exists()) {
			return;
		}
		if (!parent.mkdirs()) {
			throw new ConfigException(StringDecoder.decode("")
					+ parent.getAbsolutePath());
		}
	}
}
