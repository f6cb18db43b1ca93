package com.velronia.cache.store;

import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.Enumeration;

import unnamed.StringDecoder;

/**
 * <p>
 * Saves data on disk. Keys and values are serialized into two directory
 * trees whose paths are derived from the hash code of the key.
 * <p>
 */
public class FileCache<K,V> {
		
	/**
	 * Number of directory levels tracked by the enumerator.
	 */
	static final int FANOUT = 4 ; 

	private static final int HASH_RANGE = 1000000001 ; // modulus applied to the hash code

	protected File valuesDir;

	private boolean initialized;

	static final int STEP_BACK = -1 ;

	static final int STEP_FORWARD = 1;

	protected File keysDir;
	
	protected String lastName ;
	
	protected K lastKey ;

	protected File baseDir;

	private static final String KEY_DIR_NAME = "Key" ;
	
	static final int MODE_KEYS = 0 ;
	
	private static final int MODE_COUNT = 2 ;

	private static final int MODE_DELETE_FILES = 0 ;
	
	private static final int MODE_DELETE_TREE = 1 ;
	
	private static final DecimalFormat DIGIT_FORMAT =  new DecimalFormat( StringDecoder.decode("") ) ;

	/**
	 * Check that all the "prefix" directories of name exist, creating them if asked to.
	 * 
	 * Used by both get and set methods
	 * 
	 * @return true if a prefix directory is missing and was not created
	 */
	private boolean checkPrefixDirs(String name, boolean createUnlessExists) {
		for (int i = 2; i < 9; i += 3) {
			String s = name.substring(0, i);
			File dir = new File(keysDir, s);
			if (!dir.exists()) {
				if (!createUnlessExists) {
					return true;
				}

				dir.mkdir();
				new File( valuesDir, s ).mkdir() ;
			}
		}
		return false;
	}

	/**
	 * Ensure directory exists
	 */
	private static boolean ensureDir(File dir) {
		if (!dir.exists()) {
			dir.mkdir();
			return false;
		}
		return true;
	}

	public FileCache(File basedir) {
		this.baseDir = basedir;
		initialized = false;
		this.initDirs();
	}

	/**
	 * Returns an enumeration of all keys in this file cache
	 */
	public Enumeration<K> keys() {
		return new FileEnumerator<K>(this, MODE_KEYS );
	}

	/**
	 * Returns an enumeration of all values in this file cache
	 */
	public Enumeration<V> values() {
		return new FileEnumerator<V>(this, 1);
	}

	/**
	 * Based on the hash code of the key, generate the directory the objects
	 * will be initially placed in
	 */
	protected String hashPath(K obj) {
		int i = obj.hashCode();
		i &= 0x7fffffff; // turn everything positive
		i = i % HASH_RANGE;
		String value = DIGIT_FORMAT.format(i);
		StringBuffer sb = new StringBuffer(13);

		// collect all the parts we need together beginning with the least
		// significant part of the number
		sb.append(value.substring(7)).append(File.separator);
		sb.append(value.substring(5, 7)).append(File.separator);
		sb.append(value.substring(3, 5)).append(File.separator);
		sb.append(0);
		sb.append(value.substring(0, 3));

		return sb.toString();
	}

	protected void initDirs() {
		if( initialized ) return ;
		
		ensureDir(baseDir);
		keysDir = new File(baseDir, KEY_DIR_NAME);
		ensureDir(keysDir);
		valuesDir = new File(baseDir, "");
		ensureDir(valuesDir);
		
		initialized = true ;
	}

	protected void writeObject(File f, Object obj) throws IOException {
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(f));
		oos.writeObject(obj);
		oos.close();
	}

	protected Object readObject(File f) throws IOException {
		ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
		Object obj = null;
		try {
			obj = ois.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException( StringDecoder.decode("") );
		} finally {
			ois.close();
		}
		return obj;
	}
	

	protected String nextName(String current, int delta ) {
		int nameOffset = current.lastIndexOf(File.separatorChar) + 1;
		int length = current.length();

		int i = Integer.parseInt(current.substring(nameOffset, length - 3)) + delta ;
		return current.substring(0, nameOffset) + i
				+ current.substring(length - 3);
	}

	/**
	 * Counts the stored entries by walking the key directory.
	 */
	public int size() {
		if( initialized == false ) return 0 ;
		return processTree(keysDir, MODE_COUNT);
	}
	
	protected V putEntry( K key, V value, boolean overwrite ) throws IOException {
		initDirs() ;
		if (value == null) {
			throw new NullPointerException();
		}
		V oldvalue = null;
		String name = hashPath(key);
		checkPrefixDirs(name, true);
		File f;
		for (;; name = nextName(name, STEP_FORWARD)) { // scroll until exhausts
			f = new File(keysDir, name);
			if (!f.exists()) {
				break;
			}
			
			// Check if same key already exists. Overwrite defaults to true. Used to overwrite completely.
			if( overwrite ) {
				Object o = readObject(f);
				if (key.equals( o ) ) {
					f = new File(valuesDir, name);
					oldvalue = (V) readObject(f);
					writeObject(f, value);
					lastName = name;
					lastKey = key;
					return oldvalue;
				}
			}
		}
		
		// store the key and value in the first free slot
		writeObject(f, key);
		f = new File(valuesDir, name);
		writeObject(f, value);

		lastName = name;
		lastKey = key;

		return null;
	}

	/**
	 * Counts or deletes the files below dir, depending on mode. MODE_DELETE_TREE also removes the directories.
	 */
	private int processTree(File dir, int mode ) {
		File[] files = dir.listFiles();
		int count = 0 ;
		for (int i = 0, n = files.length; i < n; i++) {
			File f = files[i];
			if (!f.isDirectory()) {
				if( mode == MODE_COUNT ) {
					count++ ;
				} else {
					f.delete() ;
				}
			} else {
				count += processTree( f , mode ) ;
			}
		}
		if( mode == MODE_DELETE_TREE ) {
			dir.delete() ;
		}
		return count ;
	}

	/**
	 * @param isList if true, the search starts after the last accessed entry and uses the last accessed key
	 */
	protected V getEntry( K key, boolean isList ) throws IOException {
		initDirs() ;
		
		V fetchedValue = null;
		String name ;
		if (!isList) {
			name = hashPath(key) ;
			if (checkPrefixDirs(name, false)) {
				return null;
			}
		} else {
			if (lastName == null) {
				return null;
			}
			name = nextName(lastName, STEP_FORWARD);
			key = lastKey;
		}
		
		File f;
		K k ;
		for (;; name = nextName(name, STEP_FORWARD)) {
			f = new File(keysDir, name);
			if (!f.exists()) {
				lastName = null;
				lastKey = null;
				return null;
			}
			k = (K) readObject(f);
			if (key.equals(k)) {
				break;
			}
		}
		lastKey = key;
		lastName = name;
		
		f = new File(valuesDir, name);
		fetchedValue = (V)readObject(f);
		return fetchedValue ;
	}
	
	public boolean isEmpty() {
		if( initialized == false ) return true ;
		return keys().hasMoreElements() == true ? false : true ;
	}

	public static void main(String[] args) {

		FileCache fc = new FileCache( new File( StringDecoder.decode("") ) ) ;
		File[] rgFiles = new File( StringDecoder.decode("") ).listFiles() ;
		try {
			for( int i=0; i< rgFiles.length; i++  ) {
				fc.put( rgFiles[i].getAbsolutePath(), rgFiles[i] ); 
			}
			
			// Retrive and compare
			File f = null ;
			boolean ok = true ;
			for( int i=0; i< rgFiles.length; i++  ) {
				f = (File)fc.get( rgFiles[i].getAbsolutePath() ) ;
				if( f.equals( rgFiles[i] ) == false ) {
					System.out.println( StringDecoder.decode("") ) ;
					ok = false ;
				}
			}
			if( ok ) {
				System.out.println( StringDecoder.decode("") ) ;
			}
		} catch (IOException e) {
			e.printStackTrace() ;
		} 
		
		FileUtils2.prompt(StringDecoder.decode("") , "" ) ; // wait 
		
		fc.destroy() ; 
	}

	public boolean containsKey(K key) throws IOException {
		return get(key) == null ? false : true ;

	}
    /**
     * Destroys everything. 
     */
	public synchronized void destroy() {
		if( !initialized ) return ;
		processTree(keysDir, MODE_DELETE_TREE);
		processTree(valuesDir, MODE_DELETE_TREE);
		baseDir.delete();
		initialized = false ;
	}
	
	public synchronized void clear() {
		if( !initialized ) return ;
		processTree(keysDir, MODE_DELETE_FILES ) ;
		processTree(valuesDir, MODE_DELETE_FILES ) ;
	}

	public V get( K key) throws IOException {
		return getEntry( key,false ) ;
	}

	public V put( K key, V value) throws IOException {
		return putEntry( key, value, true ) ;
	}
	
	public V remove(K key) throws IOException {
		return removeEntry( key, true ) ;
	}

	/**
	 * Removes the entry stored under key and returns its value. If flow is false,
	 * every entry with an equal key is removed and null is returned.
	 */
	protected V removeEntry( K key, boolean flow ) throws IOException {
		
		initDirs() ;
		String name = hashPath(key);
		
		if (checkPrefixDirs(name, false)) {
			return null;
		}
		
		while (true) {
			File f = new File(keysDir, name);
			if (!f.exists()){
				break;
			}
			
			Object o = readObject(f);
			if ( key.equals( o  )) {
				
				// Read the value -- use this value to return later
				V valueExtracted = (V) readObject(new File(valuesDir, name));
				
				// Erase this key and value. Simple delete. 
				f.delete() ;
				new File(valuesDir, name).delete() ;
				
				// Bring the rest up.
				String next = name ;
				while( true ) {
					next = nextName(next, STEP_FORWARD);
					f = new File(keysDir, next);
					if (!f.exists()) {
						break;
					}
	
					// move the next field up
					f.renameTo(new File(keysDir, nextName(next, STEP_BACK)));
	
					// Copy the values to the new name
					f = new File(valuesDir, next);
					f.renameTo(new File(valuesDir, nextName(next, STEP_BACK)));
				}
				if (flow) {
					return valueExtracted ;
				}
				// the following entries moved up, so check the same name again
				continue;
			}
			name = nextName(name, STEP_FORWARD);
		}
		// Not found
		return null ;
	}

}
