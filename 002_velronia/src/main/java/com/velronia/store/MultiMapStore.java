package com.velronia.store;

import com.velronia.util.Tokenizer;
import com.velronia.fileops.FileInspector;
import com.velronia.perflog.PerfLog;
import com.velronia.core.exceptions.CheckedWrapperException;

import unnamed.StringDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <b> MultiMapStore is a key-value store with support for multiple values for a given key 
 * <p> and is backed by a flat text file.</b> 
 * <p> A backup file is used to restore the primary file when it is missing or shorter. 
 *     Errors are logged. 
 * <b> Known Limitations: <b>
 * <p>  - Multiple values for a key are kept in a HashSet and are only sorted by {@link #getValues(String)} 
 */
public class MultiMapStore {


	private File  file ;

	private static final String emptyText = "" ;

	private static final String emptyMarker = "" ;
	
	/**  The map that stores key-value pairs. Multiple values can be stored for each key. The Objects stored within 
	 *       the Map are of <code>Set</code> type and the values are kept as <code>String</code> within the set */
	private Map <String, Set<String>> entries  = new Hashtable <String, Set<String>> ()  ;


	private ValueChecker checker;

	private String lastError;

	private boolean keyCaseSensitive;

	private boolean valueCaseSensitive;
	
	public MultiMapStore(File file, ValueChecker checker, boolean keyCaseSensitive, boolean valueCaseSensitive) throws CheckedWrapperException {
		
		this.keyCaseSensitive = keyCaseSensitive; 
		this.valueCaseSensitive = valueCaseSensitive ; 
		
    if ( file == null)
		  throw new CheckedWrapperException (StringDecoder.decode("")  ) ;

		this.file = file; 
		this.checker = checker; 
		
    loadFile (entries);

	}
	
	public MultiMapStore (File file) throws CheckedWrapperException {
		this (file, new NullChecker(), false, false); 
	}

	public int keyCount () {
		return entries.size (); 
	}
	
	public Set<String> addEntry (String key, String value) {
		return putEntry (key, value, entries);
	}
	
	/**
	 * Parses key-value pairs from the given string
	 */
	public MultiMapStore(String string, ValueChecker checker, boolean keyCaseSensitive, boolean valueCaseSensitive) throws IOException {

		this.keyCaseSensitive = keyCaseSensitive; 
		this.valueCaseSensitive = valueCaseSensitive ; 
		this.checker  = checker; 
		
		StringReader reader = new StringReader ( string ) ;
		parseEntries ( entries, reader ) ; 
	}

	public String getLastError () {
		return lastError ; 
	}
	
	public void mergeFrom(MultiMapStore cmfToMergeFrom){
		String key ; 
		
		Iterator<String> keySetItr = cmfToMergeFrom.entries.keySet().iterator(); 
		while ( keySetItr.hasNext()){
			key  = keySetItr.next(); 
			Set<String> value 	 =	cmfToMergeFrom.entries.get(key) ;
			
			if (this.entries.containsKey(key)){
				Set<String> s = this.entries.get(key);
				s.addAll(value); 
				// No need to put again
				
			}else {
				Set<String> s = new HashSet<String> (); 
				s.addAll(value);
				this.entries.put(key, s);
			}
		}
	}


	/**
	 * Checks whether the given value is available with the specified key. 
	 */
	public boolean containsEntry (String key, String value) {
		if ( ! keyCaseSensitive) 
			key = key.toLowerCase(); 
		if ( ! valueCaseSensitive)
			value = value.toLowerCase() ; 
		Set<String> values = entries.get(key) ;
		if ( values == null)
			return false; 

		return values.contains(value);
	}
	
	/**
	 * Removes the key from the store, returns the count of values removed 
	 */
	public int removeKey ( String key) {
		Set<String> removed = entries.remove ( key); 
		if ( removed == null)
			return 0 ; 
		return removed.size(); 
	}

	/**
	 * Adds the value under the key in the given map. Duplicate values are logged and ignored.
	 */
	private Set<String> putEntry  (String key, String value, Map<String, Set<String>> mapToAddTo) {
		// Add the entry into the map 
		Set <String> set = mapToAddTo.get(key) ; 
		if ( set == null) {
			set = new HashSet<String>() ; 
			set.add(value); 
			mapToAddTo.put(key, set);
			return set; 
		}
		else {
			if ( set.contains(value)) {
				PerfLog.logAt ( 10000, ""  , value + StringDecoder.decode("") ) ;
				return set; 
			}
			else 
				set.add(value); 
		}
		
		return set ; 
	}


	/**
	 * Loads the file and parses its entries into the specified map  
	 */
	private boolean loadFile (Map <String, Set<String>> mapToLoadTo) {
		
    // Restore the file from its backup if needed
		restoreFromBackup(file ); 
		
		if ( ! file.exists ()) 
			return false;

		FileReader reader;
		try {
			reader = new FileReader ( file );
			parseEntries( mapToLoadTo, reader);
			reader.close () ;
		} catch (IOException e) {
			lastError = e.getMessage(); 
		}
		
		return true; 
	}

	public Set<String> getValueSet (String key) {
		Set<String> hm = entries.get(key) ; 
		if ( hm == null)
			return new HashSet<String>() ; 
		return hm; 
	}

	public List<String> getValues (String key) {
		List<String> valueList = new ArrayList<String> () ; 
		Set<String> hm = entries.get(key) ; 
		if ( hm == null || hm.size() <= 0)
			return valueList; 

		valueList.addAll(hm); 
		Collections.sort(valueList);
		return valueList; 
	}
	

	private void parseEntries ( Map<String, Set<String>> map2, Reader r) throws  IOException {
		int lineNumber = 0; 
		LineNumberReader lineReader = new LineNumberReader ( r); 

		for ( String line ; (line = lineReader.readLine()) != null ; ) {
			lineNumber++ ; 
			
			// Ignore blank lines 
			if ( line.isEmpty()) 
				continue; 
			
			Tokenizer t = new Tokenizer(line, StringDecoder.decode(""), '"', false) ; 
			if ( t.count() < 2) {
				PerfLog.logAt( 30000, "", StringDecoder.decode("") + lineNumber + StringDecoder.decode("") );
				continue; 
			}
			
			String key = keyCaseSensitive ? t.token(0) : t.token(0).toLowerCase() ;
			String value = valueCaseSensitive ? t.token(1) : t.token(1).toLowerCase(); 
			
			String error = null ; 
			if ( checker != null && (error = checker.check(key, value)) != null) {
				PerfLog.logAt( 40000, "", error);
				continue ; 
			}
			
			putEntry(key, value, map2);
		}
	}

	public boolean isKeyCaseSensitive() {
		return keyCaseSensitive;
	}
	
	public boolean isValueCaseSensitive() {
		return valueCaseSensitive;
	}
	
	private boolean isBackupEnabled () {
		
		return System.getProperty(StringDecoder.decode(""), 
				StringDecoder.decode("")).equalsIgnoreCase(StringDecoder.decode(""));
	}
	
	private void backupFile(File file2) {
		
		if ( ! isBackupEnabled())
			return; 
		
		deleteBackup (file2);
		
		File bakFile = backupOf(file2);
		boolean success = FileInspector.selectImplementation().copyFile(file2, bakFile);
		if ( ! success) 
			PerfLog.logAt( 40000, this, StringDecoder.decode("")+ file2 + StringDecoder.decode("") + bakFile) ;
	}
	
	private boolean deleteBackup(File file2) {
		file2 = backupOf(file2);

		if ( ! file2.exists())
			return true;

		boolean success = file2.delete();
		if ( ! success) { 
			PerfLog.logAt( 40000, this, StringDecoder.decode("") + file2 + StringDecoder.decode(""));
			return false ; 
		}
		return true;
	}
	
	File backupOf (File file){
		return new File ( file.getParentFile(), file.getName() +  "" ) ;
	}
	
	private void restoreFromBackup ( File file) {
		File bakFile = backupOf(file);

		if ( ! bakFile.exists())
			return;
		
		// If the main file is not present, restore it from the backup 
		if ( ! file.exists()) {
			
      PerfLog.logAt( 30000, this, (StringDecoder.decode("")+ file + StringDecoder.decode("")));
			boolean success = FileInspector.selectImplementation().copyFile(bakFile, file) ;
			if ( success)
				return ; 
			PerfLog.logAt( 40000, this, StringDecoder.decode("") + bakFile + StringDecoder.decode("") + file);
		}

		// If the main file is smaller than the backup file then restore 
		if ( file.length() < bakFile.length()) {
			PerfLog.logAt( 30000, this, (StringDecoder.decode("")+ file + StringDecoder.decode("") ));
			boolean success = file.delete() ;
			if ( ! success) {
				PerfLog.logAt( 40000, this, (StringDecoder.decode("")+ file + StringDecoder.decode("")));
				return ; 
			}
			
			success = FileInspector.selectImplementation().copyFile(bakFile, file) ;
			if ( success)
				return ; 
			PerfLog.logAt( 40000, this, StringDecoder.decode("") + bakFile + StringDecoder.decode("") + file);
		}
	}


	public void reload () {

		if ( file == null)
			return ; 
		
		Map <String, Set<String>> freshMap = new Hashtable <String, Set<String>> ()  ;

		loadFile ( freshMap); 
		
		MultiMapStore that = this ; 
		that.entries = freshMap; 
	}

	public void save ()  {
		if ( file == null)
			return ;
		
		/**
		 * Each entry is written on its own line
		 */
		String cr_lf = "\r\n";

		try {

			int maxKeys = Integer.parseInt(System.getProperty(
					StringDecoder.decode("") , ""));

			boolean saveAborted = false;
			int keyCount = 0;

			backupFile(file);
			
			FileOutputStream out = new FileOutputStream(file);
			for (Iterator<String> keys = entries.keySet().iterator(); keys
				.hasNext();) {
				++keyCount;
				String key = (String) keys.next();

				// No need to check contains key, the following statement
				// would return null if key is not already there
				Set<String> set = entries.get(key); 

				if ( set != null) {
					for (Iterator<String> it = set.iterator(); it
						.hasNext();) {
						String value = (String) it.next();
						String line = emptyText + key + StringDecoder.decode("") + value + emptyMarker + cr_lf;
						out.write(line.getBytes());

					}
				}

				if (maxKeys > 0 && keyCount > maxKeys) {
					saveAborted = true;
					break;
				}
			}

			out.close();

			if (saveAborted) {
				PerfLog.logAt( 30000, this, StringDecoder.decode("")) ;
				return;
			}
			
			deleteBackup(file);

		} catch (IOException e) {
			PerfLog.logAt( 40000, this, (StringDecoder.decode("")+ file));
		}

	}
}
