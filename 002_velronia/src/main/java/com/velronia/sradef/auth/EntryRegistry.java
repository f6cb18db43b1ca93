/*
 * Keeps one RegistryEntry per login name in a lazily created shared instance and creates entries
 * on first lookup, so getEntry never returns null.
 */
package com.velronia.sradef.auth;

import java.util.Hashtable;
import java.util.Iterator;

public class EntryRegistry {

	// Name --> entry
	private Hashtable<String, RegistryEntry>	entries	= new Hashtable<String, RegistryEntry>();

	private static EntryRegistry	instance	= null;

	public RegistryEntry getEntry( String loginname ) {

		// Repeated calls with the same name return the same object; a null name makes Hashtable
		// throw.
		RegistryEntry entry = entries.get( loginname );

		// Create the entry on first use.
		if ( entry == null ) {

			// Add it!
			entry = new RegistryEntry( loginname );
			entries.put( loginname, entry );
		}

		return entry;
	}

	public Iterator<RegistryEntry> getEntries() {
		// Iterates the live value view, so entries added later may affect an ongoing iteration.
		return entries.values().iterator();
	}

	public static EntryRegistry getInstance() {
		if ( instance == null ) {
			instance = new EntryRegistry();
		}
		return instance;
	}

}
