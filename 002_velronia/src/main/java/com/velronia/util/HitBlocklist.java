package com.velronia.util;

import com.velronia.dns.lookup.DnsLookup;
import com.velronia.dns.lookup.NetmaskFormatter;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.auth.EventType;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Loads/holds a set of IP's or Hostnames that should have connection activity dropped.
 * 
 * logs count of loaded entries  
 */
public class HitBlocklist {

	private Set<String> blocked = new HashSet<String>();
	private FileBackedSet fileSource; 
	
	/** Hits by name and type. */
	private Hashtable<HitKey, Integer> hitCounts;
	
	/**
	 * Number of hits above which a name is blocked automatically.
	 */
	private int threshold;
	private List<String> pathPrefixes = new ArrayList<String>();
	private static HitBlocklist instance = null;
	
	private String sourcePath;  
	
	/**
	 * Gets the configured path source.
	 * @return
	 */	
	public String getSourcePath() {
		return sourcePath;
	}

	
	/**
	 * Builds a config text with one line per event type ordinal.
	 * @return
	 */
	public String toConfigString() {
		
		StringBuffer sb = new StringBuffer();
		
		sb.append( unnamed.A.j("") ).append( EventType.NO_CONFIG_FILE.ordinal() ).append(	"\r\n" );

		sb.append( unnamed.A.j("") ).append( EventType.NO_USERS.ordinal() ).append( "\r\n");

		sb.append( unnamed.A.j("") ).append( EventType.WRONG_AUTH_CODE.ordinal() ).append(	"\r\n" );

		sb.append( unnamed.A.j("") ).append( EventType.MISSING_TOKEN.ordinal() ).append(	"\r\n" );

		sb.append( unnamed.A.j("") ).append( EventType.BAD_PROBE.ordinal() ).append(	"\r\n" );

		sb.append( unnamed.A.j("") ).append( EventType.NO_TCP_PASSWORD.ordinal() ).append(	"\r\n" );
		
		sb.append( unnamed.A.j("") ).append( EventType.MISSING_TRAILER.ordinal() ).append(	"\r\n" );

		return sb.toString();

	}
	
	/**
	 * Check if an IP or Hostname has been blocked.
	 * (A direct check)
	 * 
	 * @param name
	 * @return
	 */
	public boolean isBlocked( String name ) {
		boolean ret = false;
		if ( blocked.contains(name) ) {
			ret = true;
			
		} else {
			// Check entries written in netmask notation
			for (String str : pathPrefixes) {
				if ( NetmaskFormatter.matches( name, str) ) {
					ret = true;
					break;
				}
			}
		}
		
		if ( ret ) {
			PerfLog.logAt( 10000, unnamed.A.j(""), name );
		}
		return ret;
		
	}
	
	/**
	 * Refreshes the in-memory list from the data file.
	 * 
	 * @return number of entries or -1
	 */
	public int loadBlockedNames() {
		blocked = new HashSet<String>();
		
		File file = new File(sourcePath);
		if ( !file.exists() ) { 
			return -1; 
		}
		
		String str;
		try {
			FileReader  fr = new FileReader(file);
			LineNumberReader lis = new LineNumberReader(fr);
			while (	(str = lis.readLine()) != null) {			
				if ( str.trim().startsWith( unnamed.A.j("") ) ) {
					continue;
				} else if ( str.trim().length() == 0 ){
					continue;
				}
				
				str = str.trim();

				
				blocked.add( str );
				
				if ( str.indexOf('/') > 0 ) {					
					pathPrefixes.add(str);
				}
				
			}
			
			fr.close();
		} catch (final IOException e) {
			PerfLog.logAt( 40000, this, unnamed.A.j("") + e.getMessage() );
		}
		
		return blocked.size();

	}	
	
	
	/**
	 * Sets the data file location.
	 * @param filename
	 */
	public void setSourcePath( String filename ) {
		this.sourcePath = filename;
	}
	
	/**
	 * Checks whether the resolved name is, or lies under, one of the
	 * file-based exclusion entries and resolves back to the address.
	 *  
	 * @param name
	 * @return
	 */
	private boolean isExcluded( String name ) {
		
		String str = DnsLookup.resolveNames(name);
		// several names come joined; the last one is compared, as before
		String last = str.substring( str.lastIndexOf(FileUtils2.SEPARATOR) + 1 );
		String ex;
		for ( Iterator<String> itr = fileSource.getEntries(false).iterator(); itr.hasNext(); ) {
			ex = itr.next();
			// the name is the listed one or a name under it, and it resolves back to the address
			if ( ("." + last).endsWith(ex.startsWith(".") ? ex : "." + ex) && FileUtils2.resolvesTo(last, name) ) {
				PerfLog.logAt( 20000, this, unnamed.A.j("") + name + unnamed.A.j("") + str );
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Retrieve the underlying set of blocked identifiers.
	 * 
	 * @param sorted
	 * @return
	 */
	public Iterator<String> getNames(boolean sorted) {
		if ( !sorted ) {
			return blocked.iterator();
		}
		
		List<String> list = new ArrayList<String>();
		list.addAll(blocked);
		Collections.sort(list);
		
		return list.iterator();
	}

	/** Obtain instance of the singleton. */
	public static HitBlocklist getInstance() {
		if ( instance == null ) {
			instance = new HitBlocklist();
		}
		
		return instance;
	}	
	
	private HitBlocklist() {
		
		hitCounts = new Hashtable<HitKey, Integer>();
		threshold = Integer.parseInt( System.getProperty( unnamed.A.j(""), unnamed.A.j("") ) );
		sourcePath = "" + FileUtils2.baseDir + unnamed.A.j("");
		
		fileSource = new FileBackedSet(false, false, false) {

			@Override
			protected File getBackingFile() {
				return new File("", unnamed.A.j(""));
			}			
		};
		
		loadBlockedNames();
		
		PerfLog.logAt( 10000, this, unnamed.A.j("") + blocked.size() );
		
	}
	
	/**
	 * Add to the blocked, but not the permanent 'file-based'
	 * list.  
	 * 
	 * File based is for user configurable excludes. 
	 *           
	 * @param name
	 */
	public void block( String name ) {
		if ( name == null ) { 
			return;
		}
		
		blocked.add( name );

	}
	
	/**
	 * Describes the current hit counts, one entry per key.
	 * @return
	 */
	public List<String> describeCounts() {
		List<String> ret = new ArrayList<String>();
		java.util.Enumeration<HitKey> en = hitCounts.keys();
		HitKey hk;
		while ( en.hasMoreElements() ) {
			hk = en.nextElement();
			ret.add( hk.toString() + unnamed.A.j("") + hitCounts.get(hk) );
		}
		
		return ret;
		
	}	

	/**
	 * Remove hits and remove host from aut-blocked.  
	 * 
	 * @param name
	 * @return
	 */
	public boolean unblock(String name) {
		
		List<HitKey> hk = new ArrayList<HitKey>();
		
		java.util.Enumeration<HitKey> en = hitCounts.keys();
		HitKey hkTemp;
		while ( en.hasMoreElements() ) {
			hkTemp = en.nextElement();
			if ( hkTemp.name.equals(name) ) {
				hk.add(hkTemp);
			}
		}

		for ( HitKey hkt : hk ) {
			hitCounts.remove(hkt);
		}
		
		return blocked.remove(name);
	}
	
	/**
	 * Record a hit and if we reach the threshold then block 
	 * 'name'.
	 * 
	 * @param name
	 * @param ev
	 * @return the new count.
	 */
	public int recordHit( String name, EventType ev ) {
		
		return recordHitDetailed(name, ev, null);
	}
	
		/**
	 * Record a hit and if we reach the threshold then block 
	 * 'name'.
	 * 
	 * @param name
	 * @param ev
	 * @return the new count.
	 */
	public int recordHitDetailed( String name, EventType ev, String category ) {
		
		
		String autoBlock = System.getProperty( unnamed.A.j(""), unnamed.A.j(""));		
		if ( !autoBlock.equalsIgnoreCase(unnamed.A.j("")) ) {
			return -1;
		}
		// if in list exempted list, then return without logging or doing anything
		if ( ExclusionList2.getInstance().matches(name) ) {
			return -1;
		}
		HitKey hkt = new HitKey(name, ev);
		
		Integer iNew = hitCounts.get( hkt );
		int count;
		if ( iNew == null || iNew == 0) {
			count = 1;
			hitCounts.put(hkt, 1);
		} else {
			iNew = new Integer( iNew.intValue()+1 );
			hitCounts.put( hkt, iNew );
			count = iNew;
		}
			
		if ( count > threshold ) {
			if ( blocked.contains(name) ) {
				// Nothing to do.
			} else {
				autoBlock = System.getProperty( unnamed.A.j(""), "");
				if ( autoBlock.equalsIgnoreCase(unnamed.A.j("")) ) {
					PerfLog.logAt( 40000, this, unnamed.A.j("") + name + unnamed.A.j("") + count 
							+ unnamed.A.j("") + ev +  unnamed.A.j("") 
							+ ((category == null)?"":category));
				} else {
					PerfLog.logAt( 20000, this, unnamed.A.j("") + name + unnamed.A.j("") 
							+ count + unnamed.A.j("") + ev );					
				}
				if ( isExcluded(name) ) {
					hitCounts.remove(hkt);
				} else {
					block(name); 
				}
			}
		}
		return count;
	}
	
	private static final class HitKey {
		String name;
		EventType type;
		HitKey( String name, EventType type ) {
			this.name = name;
			this.type = type;
		}
		
		@Override
		public boolean equals(Object o) {			
			if ( o instanceof HitKey ) {
				HitKey hkTo = (HitKey)o;
				if ( this.type == hkTo.type && this.name.equals(hkTo.name) ) { 
					return true;
				} else {
					return false;
				}
			} else {
				return false;  
			}
		}
		
		@Override
		public int hashCode() {			
			return this.toString().hashCode();
		}
		
		@Override
		public String toString() {
			return this.name + "" + type.ordinal();
		}
	}
	
}
