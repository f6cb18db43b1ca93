/*
 * Locks the instance for put, remove, removeNext, get and popNewest. These methods all read or
 * change the shared lastName and lastKey cursor, while peekNewest and newestKey read it without
 * the lock.
 */
package com.velronia.cache.store;

import java.io.File;
import java.io.IOException;

/**
 * Synchronized version of LifoFileCache
 */
public class SyncLifoFileCache <K,V>  extends LifoFileCache<K,V> {

	public SyncLifoFileCache( File dir ){
		super(dir) ;
	}

	@Override
	public synchronized V put(K key, V value) throws IOException {
		return super.put(key, value) ;
	}

	@Override
	public synchronized V remove(K key) throws IOException {
		return super.remove(key) ;
	}

	@Override
	public synchronized V removeNext() throws IOException {
		return super.removeNext();
	}
	
	@Override
	public synchronized V get(K key) throws IOException {
		return super.get(key) ;
	}
	
	@Override
	public synchronized V popNewest() throws IOException {
		return super.popNewest() ;
	}
	
}
