package com.velronia.wefmanager.archive;

/**
 * A single entry in cache.
 */
class CacheEntry { 
			
	/** The count. */
	int count = 0;
			
	/** The name. */
	String name = null;
			
	/** The timestamp. */
	long timestamp = 0;
			
}
