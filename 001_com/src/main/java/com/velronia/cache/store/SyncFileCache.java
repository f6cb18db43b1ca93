/*
 * Makes get, put, remove and containsKey synchronized on the instance, so these calls run one at a
 * time. keys, size and isEmpty are not overridden and stay unsynchronized.
 */
package com.velronia.cache.store;

import java.io.File;
import java.io.IOException;

/**
 * Identical to FileCache, except for synchronization
 */
public class SyncFileCache <K,V>  extends FileCache<K,V> {

	public SyncFileCache( File dir ){
		super(dir) ;
	}

	@Override
	public synchronized boolean containsKey(K key) throws IOException {
		return super.containsKey(key) ;
	}
	@Override
	public synchronized V get(K key) throws IOException {
		return super.get(key) ;
	}
	
	@Override
	public synchronized V put(K key, V value) throws IOException {
		return super.put(key, value) ;
	}

	@Override
	public synchronized V remove(K key) throws IOException {
		return super.remove(key) ;
	}
}
