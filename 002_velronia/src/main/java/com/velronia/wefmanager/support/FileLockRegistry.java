package com.velronia.wefmanager.support;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.perflog.PerfLog;
import com.velronia.codes.AbstractSettings;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.wefmanager.cache.CacheFolder;
import com.velronia.wefmanager.cache.UserDirectory;

import unnamed.StringDecoder;

/**
* Tracks all files which are currently locked in an XML registry file.<br>
* Files not in the registry are not locked. 
*/
public class FileLockRegistry extends AbstractSettings {
	
	private static final String LOCKED_FILE_TAG = "lockedFile";

	private static final String MOUNTING_POINT_TAG = "mountingPoint";

	private static final String LOCKED_BY_TAG = "lockedBy";

	private static final String ENTRIES_TAG = "LockedFileEntries";

	/**
	 * Locked files are held in the key and the information about locking is held in the value:FileLockEntry.
	 */
	Map<File, FileLockEntry> lockedFiles = new Hashtable<File, FileLockEntry>();

	private static final String EXPIRES_ON_TAG = "expiresOn";

	private static final String PATH_TAG = "path";

	private static final String LOCKED_AT_TAG = "lockedAt";
	
	private static FileLockRegistry INSTANCE = null;

	
	
	
	//=====================================================================================
	/**
	 * Removes the lock on a file. If a shared folder is given, the lock is only removed
	 * when it belongs to that folder.
	 */
	public boolean release(String username, String fileName, String sharedFolder) {
		FileLockEntry entry = new FileLockEntry (username, fileName);
		entry.setSharedFolderName(sharedFolder);
		File lockedFile = entry.resolveLockFile();
		if (lockedFile == null) return false;

		FileLockEntry foundEntry = lockedFiles.get(lockedFile);
		if (foundEntry == null) return false;
		
		if (sharedFolder == null) {
			lockedFiles.remove(lockedFile);
			return true;
		}
		
		if (foundEntry.getSharedFolderName().equalsIgnoreCase(sharedFolder)) {
			lockedFiles.remove(lockedFile);
			return true;
		}
		
		return false;
	}


	//=====================================================================================
	private FileLockRegistry () {
		load ();
	}

	
	//=====================================================================================
	/**
	 * Populate the contents from the XML file.
	 */
	private void load () {
		FileLockEntry entry = null;
		File lockRegistryFile = getLockFile ();
		if (lockRegistryFile.exists() == false) return; 
		
		if (loadFile (lockRegistryFile) == false) {
			PerfLog.logAt (40000, this, StringDecoder.decode("") + lockRegistryFile + StringDecoder.decode(""));
			return;
		}

		Node entryNode = null;
		if ((entryNode = findNode (ENTRIES_TAG, 2)) == null)
			return;
		
		// Read each entry
		NodeList entryNodes = entryNode.getChildNodes();
		for (int i=0; i<entryNodes.getLength(); i++) {
			Node node = entryNodes.item (i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				entry = new FileLockEntry ();
				entry.setLockTime(readNumber((node), LOCKED_AT_TAG, 0));
				entry.setSharedFolderName(readText(node, LOCKED_BY_TAG));
				entry.setExpirationTime( readNumber((node), EXPIRES_ON_TAG, 0));
				entry.setUserName(readText(node, MOUNTING_POINT_TAG));
				entry.setFileName(readText(node, PATH_TAG));
				File lockedFile = entry.resolveLockFile();
				if (entry.isValid() && lockedFile != null)
					lockedFiles.put (lockedFile, entry);
				
				entry = null;
			}
		}
	}
	
	

	//=====================================================================================
	/**
	 * Flush contents to the XML lock file.
	 */
	public boolean save () {
		
		documentElement = newDocument ();
		Node root = documentElement.createElement (StringDecoder.decode(""));
		Node lockedFileNode = documentElement.createElement (ENTRIES_TAG);		

		Iterator<FileLockEntry> iterator = lockedFiles.values().iterator();
		while (iterator.hasNext()) {
			FileLockEntry entry = iterator.next ();
			if (entry.isValid() == false) continue;
			if (entry.isExpired ()) continue;		
			Element fileEntryNode = null;
			
			// Create the fileEntryNode and add details
			fileEntryNode = documentElement.createElement(LOCKED_FILE_TAG);
			addChild (fileEntryNode, LOCKED_AT_TAG, entry.getLockTime() + "");
			addChild (fileEntryNode, LOCKED_BY_TAG, entry.getSharedFolderName());
			addChild (fileEntryNode, EXPIRES_ON_TAG, entry.getExpirationTime() + "");
			addChild (fileEntryNode, MOUNTING_POINT_TAG, entry.getUserName());
			addChild (fileEntryNode, PATH_TAG, entry.getFileName());
			lockedFileNode.appendChild(fileEntryNode);
		}
		
		root.appendChild(lockedFileNode);
		documentElement.appendChild(root);
		return saveTo(getLockFile());
	}


	//=====================================================================================
	/**
	 *  Locks a file with the given entry.
	 *  
	 *  @param file The file to lock.
	 *  @param entry The lock information.
	 *  @return true if the lock was registered, false if the entry is not valid.
	 *  @throws CheckedWrapperException If the file is null or already locked by an existing shared folder.
	 */
	public boolean acquire(File file, FileLockEntry entry) throws CheckedWrapperException {		
		if (file == null) throw new CheckedWrapperException(StringDecoder.decode(""));
		
		// Check if the file is locked if so see if it is in my shared folder. 
		FileLockEntry myEntry = getLock (file);
		
		if (myEntry != null) {
			CacheFolder folder = UserDirectory.getInstance().findFolder(myEntry.getSharedFolderName());
			
			if (folder != null) {
				throw new CheckedWrapperException(StringDecoder.decode("") + folder.getDescription());
			}
			
			// Did not find the folder. Override
			release (entry.getUserName(), entry.getFileName(), null);
		}
		
		if (entry.isValid() == false)
			return false;
				
		lockedFiles.put (file, entry);		
		return true;
	}
	
	
	//====================================================================================
	/**
	 * @return The XML file holding the lock registry.
	 */
	private File getLockFile () {
		return new File (ServerConfig.getInstance().getHomeWithSeparator(), StringDecoder.decode(""));
	}
	

	/**
	 * @return A single instance of this class.
	 */
	public static FileLockRegistry getInstance() {
		if (INSTANCE == null)
			INSTANCE = new FileLockRegistry();
		return INSTANCE;
	}

	
	/**
	 * @return The number of locks in the registry.
	 */
	public int getLockCount() {
		return this.lockedFiles.size();
	}


	/**
	 * Clears the registry and reloads it from the XML file.
	 */
	public void reset() {
		this.lockedFiles.clear();
		load ();
	}


	/**
	 * Return the entry that is locking a file since it is more useful than just knowing that it is locked.
	 *  
	 * @param file The file concerned.
	 * @return null, if there is no lock.
	 */
	public FileLockEntry getLock(File file) {
		if (file == null) return null;
		return lockedFiles.get(file);
	}	
	
	
	
}
