package com.velronia.mail.session;

import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import unnamed.StringDecoder;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A store of HostEntry objects that is loaded from and saved to a file.
 */
public class EntryStore {

	private static File file = new File( StringDecoder.decode( "" ) );
	private List< HostEntry > list = new ArrayList< HostEntry >();
	private static EntryStore instance = null;

	private EntryStore() {
		// private is to induce a singleton
		load();
	}

	public static EntryStore getInstance() {
		if( instance == null ) {
			instance = new EntryStore();
		}
		return instance;
	}

	public HostEntry findEntry( String d ) {
		for( int i = 0; i < list.size(); i++ ) {
			if( list.get( i ).getId().equalsIgnoreCase(d) ) {
				return list.get( i );
			}
		}
		return null;
	}

	public HostEntry getFirst() {
		if( list.size() > 0 ) {
			return list.get( 0 ) ;
		}
		return null;
	}

	/**
	 * Add the entry to HostEntry list. Remove all existing entries, if clear is true.
	 * @param clear
	 */
	public void addEntry( HostEntry e, boolean clear ) {
		if( clear ) {
			list.clear();
		} else {
			HostEntry previous = findEntry( e.getId() );
			if( previous!=null ) {
				list.remove(previous);
			}
		}
		list.add(e);
	}

	/**
	 * Replace the entries with those read from the file, if the file exists
	 */
	public void load() {

		if( !getFile().exists() ) {
			return;
		}

		try {
			final FileReader fr = new FileReader( getFile() );
			final LineNumberReader reader = new LineNumberReader( fr );

			String line=null;
			list.clear();

			while( ( line = reader.readLine() ) != null ) {
				// Skip lines that start with the header prefix
				if( line.trim().startsWith( StringDecoder.decode( "" ) ) ) { 
					continue; 
				}
				HostEntry e = new HostEntry( line );	// parse this line
				if( !e.isEnabled() ) { continue; }		// if it cannot be parsed correctly, skip
				PerfLog.logAt( 10000, this, 
						StringDecoder.decode( "" ) + e.toString() );

				list.add( e );
			}

			reader.close();
			fr.close();
		} catch( IOException ex ) {
			PerfLog.logAt( 40000, this, 
					StringDecoder.decode( "" ) + ex.getMessage() ); 
		}
	}

	public void save() {
		StringBuffer sb = new StringBuffer();
		sb.append( StringDecoder.decode( "" ) ).append( "\r\n" );
		for( int i=0; i<list.size(); i++ ) {
			sb.append( list.get(i).toString() ).append( "\r\n" );
		}
		FileUtils2.writeText( getFile(), sb.toString() );
	}

	public static File getFile() {
		return file;
	}

	public static void setFile(File f) {
		EntryStore.file = f;
	}

	public void clear() { list.clear(); }

}
