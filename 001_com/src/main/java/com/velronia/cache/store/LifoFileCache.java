package com.velronia.cache.store;

import java.io.File;
import java.io.IOException;

/**
 * Saves data on disk. Unlike FileCache, put does not overwrite entries with an
 * equal key, and the most recently accessed entry can be read or removed.
 */
public class LifoFileCache<K, V> extends FileCache<K, V> {

	public LifoFileCache(File basedir) {
		super(basedir);
	}

	@Override
	public V get(K key) throws IOException {
		return super.getEntry(key,false ) ;
	}
	/** 
	 * Returns the value of the most recently accessed entry without removing it.
	 */
	public V peekNewest() throws IOException {
		return lastName != null ? (V) readObject( new File(valuesDir, lastName)) : null ;
    }
	/**
	 * Returns the key of the most recently accessed entry.
	 */
	public K newestKey() throws IOException {
		return lastName != null ? (K) readObject( new File(keysDir, lastName)) : null ;
	}
	/**
	 * Returns the next value stored under the most recently accessed key.
	 */
	public V removeNext() throws IOException {
		return super.getEntry( null,true ) ;
	}
	/**
	 * Removes and returns the most recently accessed entry.
	 */
	public V popNewest() throws IOException {

		if (this.lastName == null) {
			return null;
		}
		String name = lastName;
		lastName = null;

		// If the file is not found, return a null. This is most likely when the cache is empty.
		File keyFile = new File(keysDir, name);
		if( keyFile.exists() == false ) return null ;

		// Read and save the value of the newest item
		File valueFile = new File(valuesDir, name);
		V value = (V) readObject( valueFile ) ;

		// Delete the files that has the newest item
		keyFile.delete() ;
		valueFile.delete() ;
		
		while( true ) {
			name = nextName(name, STEP_FORWARD);
			keyFile = new File(keysDir, name);
			if( keyFile.exists() == false ) break ;

			K k = lastName != null
					|| !readObject(keyFile).equals(lastKey) ? null : (K) nextName(name, STEP_BACK);

			// move the next field up
			keyFile.renameTo(new File(keysDir, nextName(name, STEP_BACK)));

			// Copy the values to the new name
			valueFile = new File(valuesDir, name); 
			valueFile.renameTo( new File(valuesDir, nextName(name, STEP_BACK)));

			if (k != null) {
				lastName = nextName(name, STEP_BACK);
			}
		}
		return value ;
	}
	
	@Override
	public V put( K key, V value ) throws IOException {
		super.putEntry( key, value, false ) ;
		return null ;
	}

	@Override
	public V remove(K key) throws IOException {
		super.removeEntry( key, false ) ;
		return null ;
	}
}
