package com.velronia.store;

import com.velronia.util.DigestUtils;
import com.velronia.util.FileUtils2;

import java.io.File;

import unnamed.StringDecoder;

/**
 * Maintains state information for reference files across multiple sessions. 
 *    It works in partnership with {@link StateRecord}
 *    class to persist and retrieve the states. 
 */ 
public class StateStore {
	
	/**
	 * Default directory under which the state files are located
	 */
	private File baseDir = null;

	private static StateStore instance = null ; 
	
	private StateStore () {
	}

	// The state file name is built from a hex digest, the hash code and the name of the reference file
	private File stateFileFor ( File dir, File referenceFile) {
		String fileName = 
			DigestUtils.toHexString(DigestUtils.rawDigestOfString( referenceFile.getAbsolutePath())) +
			"" + 
			referenceFile.getAbsolutePath().hashCode ()
			+ "" + referenceFile.getName() ;
		
		File file = new File ( dir, fileName + StringDecoder.decode(""));
		return file; 
	}

	public static StateStore getInstance () {
		if ( instance == null)
			instance = new StateStore () ; 
		return instance; 
	}
	
	/**
	 * Sets the base directory for finding state files in the absence of a dir param
	 */
	public void setBaseDir (File dir) {
		this.baseDir = dir; 
	}
	
	/**
	 * Saves the data as the state of the reference file, or deletes the state file if the data is empty 
	 */
	public void saveValue ( File dir, File listFile, String data, String comment){

		if ( data == null || FileUtils2.normalize(data, false).length() == 0) {
			File file = stateFileFor ( dir, listFile) ; 
			file.delete() ;
			return; 
		}
		
		// Read existing Record. Update if exists 
		StateRecord record = readState ( dir, listFile) ;

		if ( record == null )
			record = new StateRecord () ; 

		record.setDirty( true );
		record.setComment( comment );
		record.setContent( data );
		saveState( dir, listFile, record);

	}

	public StateRecord readState (File referenceFile) {
		return readState ( baseDir, referenceFile); 
	}
	
	/**
	 * Reads the state from the state directory specified  
	 */
	public StateRecord readState (File dir, File referenceFile ) {
		File f = null ;

		f = stateFileFor (dir, referenceFile);
		if ( ! f.exists()) 
			return null ; 

		StateRecord record = new StateRecord ( ) ; 
		boolean isSuccessful = record.readFrom(f) ;
		if ( ! isSuccessful)
			return null ; 
		return record; 
	}

	public void saveState ( File dir, File referenceFile, StateRecord record) {
		
		if ( dir == null)
			dir = baseDir; 
		
		File stateFile = stateFileFor (dir, referenceFile);
		record.writeTo( stateFile);
	}
}
