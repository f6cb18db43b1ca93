package com.velronia.util;

import com.velronia.callbacks.StatusReporter;
import com.velronia.core.log.Logger2;

import java.util.List;
import java.util.Vector;

import unnamed.StringDecoder;

/**
 * This class keeps a list of registered status reporters.
 * Items added here are refreshed by ItemRegistry.runAll.
 */
public class ItemRegistry {
	
	private Vector<StatusReporter> items;
	private static ItemRegistry instance = null;
	
	private ItemRegistry() {
		items = new Vector<StatusReporter>(29);
	}
	
	public void unregister( StatusReporter reporter ) {
		items.remove( reporter );
	}
	/**
	 * Returns the items registered here
	 */
	public List<StatusReporter> getItems() {
		return items;
	}
	
	public void register( StatusReporter reporter ) {
		items.add( reporter );
	}
	
	/**
	 * This method refreshes all items registered here; failures are logged
	 */
	public void runAll() {
		for ( int i = 0; i < items.size(); i++ ) {
			try {
				StatusReporter reporter = items.get(i);
				reporter.refresh();
			}
			catch( Exception e ) {
				Logger2.log( 40000, this, StringDecoder.decode("") + e.getMessage(), e);
			}
		}
	}
	
	public static ItemRegistry getInstance() {
		if ( instance == null ) {
			instance = new ItemRegistry();
		}
		return instance;
	}
	public StatusReporter get(int i) {
		return items.get(i);
	}
}
