package com.velronia.wefmanager.core;

import com.velronia.errors.ConfigException;
import com.velronia.core.log.Logger2;
import com.velronia.lookup.XmlConfigBase;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.wefmanager.cache.ArchiveFolder;
import com.velronia.wefmanager.cache.ArchiveRegistry;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.StringDecoder;

/**
 * Keeps file locks in memory and stores them in an XML file.
 */
public class LockRegistry extends XmlConfigBase {

	Map<File, FileLockEntry> lockedFiles = new Hashtable<File, FileLockEntry>();
	
	private final static String TAG_LOCKED_FILE 	= "lockedFile";
	private final static String TAG_LOCKED_AT		= "lockedAt";
	private static final String TAG_LOCKED_BY 		= "lockedBy";
	private static final String TAG_EXPIRES_ON 		= "expiresOn";
	private static final String TAG_MOUNTING_POINT	= "mountingPoint";
	private static final String TAG_PATH 			= "path";
	private static final String TAG_ENTRIES 		= "LockedFileEntries";
	
	private static LockRegistry instance = null;
	
	// Prevent external instantiating this class....
	private LockRegistry() {
		load();
	}
	
	/**
	 * Adds a lock for the given file. Returns true if the entry is valid and was stored.
	 * Throws if the file is already locked by a registered folder.
	 * @param forFile
	 * @param entry
	 * @throws ConfigException
	 */
	public boolean lockFile(File forFile, FileLockEntry entry) throws ConfigException{
		if(forFile == null)
			throw new ConfigException(StringDecoder.decode(""));
		
		// Check to make sure you are not overwriting an existing entry. If you are, generate error message. 
		FileLockEntry giveMeThisFile = null;
		
		if((giveMeThisFile = getLock(forFile)) != null){
			ArchiveFolder folder = null; 
			if((folder = ArchiveRegistry.getInstance().findFolder(giveMeThisFile.getLockedBy())) != null)
				throw new ConfigException(StringDecoder.decode("") + folder.getNotes());
			
			// The owner of the old lock is not registered, so drop the old lock.
			release(entry.getMountingPoint(), entry.getPath(), null);
		}
		
		if(entry.isValid()){
			lockedFiles.put(forFile, entry);
			return true;
		}else
			return false;
	}
	
	/**
	 * Loads all file locks from disk
	 */
	private void load() {

		File file;
		
		if(!((file = getStoreFile()).exists()))
			return;
		
		if(!checkFile(file)){
			Logger2.log(40000, this, StringDecoder.decode("") + file + StringDecoder.decode(""));
			return;
		}

		Node mainRoot = null;
		
		if((mainRoot = findNode(TAG_ENTRIES, 2)) == null)
			return;
		
		FileLockEntry entry = null;
		
		NodeList list = mainRoot.getChildNodes();
		Node node = null;
		File file2 = null;
		for(int i = 0; i < list.getLength(); i++){
			if((node = list.item(i)).getNodeType() == Node.ELEMENT_NODE){
				
				entry = new FileLockEntry();
				
				entry.setLockedAt 		(readLong(node, TAG_LOCKED_AT, 0)	    		);
				entry.setLockedBy 		(readString(node, TAG_LOCKED_BY)    			);
				entry.setExpiresOn 		(readLong(node, TAG_EXPIRES_ON, 0)  			);
				entry.setMountingPoint 	(readString(node, TAG_MOUNTING_POINT)    		);
				entry.setPath 			(readString(node, TAG_PATH)             		);
				
				file2 = entry.resolveFile();
				
				if(entry.isValid() && file2 != null)
					lockedFiles.put(file2, entry);
			}
		}
	}
	
	/**
	 * 
	 * @return
	 */
	public int size(){
		return this.lockedFiles.size();
	}
	
	/**
	 * @return
	 */
	public static LockRegistry getInstance(){
		if(instance == null)
			instance = new LockRegistry();
		
		return instance;
	}
	
	/**
	 * Releases the file lock
	 * Returns true if the lock was found and then removed.  
	 * @param folderName
	 * @param folderPath
	 * @param fileName owner the lock must belong to; null removes the lock regardless of owner
	 * @return
	 */
	public boolean release(String folderName, String folderPath, String fileName) {
		
		// The hash table uses target file as key. So, to remove key find
		// key that matches incomingLock
		FileLockEntry incomingLock =  new FileLockEntry(folderName, folderPath);
		
		incomingLock.setLockedBy(fileName);
		
		File fileToRemove = incomingLock.resolveFile(); 
		
		if(fileToRemove == null) 
			return false;
		
		FileLockEntry mappedEntry = null;
		
		if((mappedEntry = this.lockedFiles.get(fileToRemove)) == null)
			return false;
		
		if(fileName == null){
			lockedFiles.remove(fileToRemove);
			return true;
		}
		
		if(mappedEntry.getLockedBy().equalsIgnoreCase(fileName)){
			lockedFiles.remove(fileToRemove);
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 
	 * @return
	 */
	private File getStoreFile() {
		return new File(ServerSettings.getInstance().getConfigFilePath(), StringDecoder.decode(""));
	}

	/**
	 * Saves all locks to disk
	 */
	public boolean save() {
		
		// Generate a blank document
		document = this.newDocument();
		
		// Writable root
		Node edFile = null, edRoot = null;
		edRoot = document.createElement(StringDecoder.decode(""));
		
		edFile = document.createElement(TAG_ENTRIES);
		
		FileLockEntry fle = null;
		Element node = null;
		
		for(Iterator<FileLockEntry> i = lockedFiles.values().iterator(); i.hasNext();){
			fle = i.next();
			
			if(!fle.isValid())
				continue;  // Invalid 
			else if(fle.isExpired())
				continue;  // Expired. Do not write it out
			
			node = document.createElement(TAG_LOCKED_FILE);
			
			writeString(node, TAG_LOCKED_AT		, fle.getLockedAt()    + ""		);
			writeString(node, TAG_LOCKED_BY		, fle.getLockedBy()				);
			writeString(node, TAG_EXPIRES_ON	, fle.getExpiresOn()   + ""		);
			writeString(node, TAG_MOUNTING_POINT, fle.getMountingPoint()  		);
			writeString(node, TAG_PATH			, fle.getPath() 				);
			
			edFile.appendChild(node);
		}
		
		edRoot.appendChild(edFile);
		
		document.appendChild(edRoot);
		
		return writeFile(getStoreFile());
	}

	/**
	 * Clears all locks and loads them again from disk.
	 */
	public void reload() {
		this.lockedFiles.clear();
		load();
	}
	
	/**
	 * Returns the lock entry for the given file, or null if the file is not locked. 
	 * @param forFile
	 * @return
	 */
	public FileLockEntry getLock(File forFile) {
		if(forFile == null)
			return null;
		
		return this.lockedFiles.get(forFile);
	}

}
