package com.velronia.wefmanager.recyclebin;

import com.velronia.cache.FileCache;
import com.velronia.errors.AppException;
import com.velronia.util.FileUtils;
import com.velronia.util.FileUtils2;
import com.velronia.util.FlaggedEntry;
import com.velronia.util.PatternFilenameFilter;
import com.velronia.util.ZipArchiver;
import com.velronia.core.log.Logger2;
import com.velronia.w.z.monitor.Watchdog;
import com.velronia.w.z.monitor.WatchdogListener;
import com.velronia.sradef.model.Settings;
import com.velronia.wefmanager.cache.ArchiveFolder;
import com.velronia.wefmanager.cache.ArchiveRegistry;
import com.velronia.wefmanager.cache.CacheItem;
import com.velronia.wefmanager.listing.LicenseState;
import com.velronia.wefmanager.listing.StorageEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecycleBin implements WatchdogListener {

	private Hashtable <String, RecycleBinItem> entries;
	private final static String CLASS_NAME = "com.velronia.wefmanager.b.M";

	/**
	 * Returns the number of items in the Recycle Bin
	 * @return the number of items in the Recycle Bin
	 */
	public int count() {
		return entries.size();
	}
	
	
	/**
	 * Returns <i>null</i> if recycling failed and the settings ask to abort on error, or if the file type is not known.
	 */
	public FlaggedEntry delete (String sAlias, String folderName, File f, boolean reallyDelete) {
		Logger2.log (10000, CLASS_NAME, unnamed.L.m("") + f + unnamed.L.m("") + sAlias + unnamed.L.m("") + folderName);
		
		
		// See what the size is of this document
		// If it's too large, do not recycle
		long oldSize = f.length();  // in bytes
		if (canRecycle (sAlias, folderName) && this.getRetentionDays() > 0  &&  oldSize < getMaxSize()) {
			RecycleBinItem rb = moveToBin(sAlias, folderName, f);
			if (rb == null  &&  Settings.getInstance().getBoolean("recycleBinAbortOnError")) {
				Logger2.log (30000, this, unnamed.L.m("") + f.getAbsolutePath() + unnamed.L.m(""));
				return null;				
			}
		}

		// Delete as instructed.
		if (reallyDelete) {
			if (f.isFile()) {
				if (f.delete()) {
					return new FlaggedEntry(1, oldSize);
				} else {
					return new FlaggedEntry (0,0);
				}
			} else if (f.isDirectory()) {
				return FileUtils.deleteMatching (f, null);
			} else {
				return null;  // File type not known!
			}
		} else {
			// Not being asked to delete.  Summarize though
			if (f.isFile()) {
				return new FlaggedEntry (1, oldSize);
			} else if (f.isDirectory()) {
				FlaggedEntry fe = new FlaggedEntry(0,0);
				fe.merge(FileUtils.summarize (f, null));
				return fe;
			} else {
				return null;
			}
		}
	}

	

	/**
	 * Lists the entries of the given folder using the sort order specified
	 * @param sort Order of sort
	 * @param alias Folder name the entries were recycled from
	 * @return List of recycle bin items
	 */
	public List<RecycleBinItem> listByType(SortOrder sort, String alias) {
		List<RecycleBinItem> list = new ArrayList <> ();
 
		Iterator<RecycleBinItem> it = entries.values().iterator(); 
		while (it.hasNext()) {
			RecycleBinItem rbi = it.next();
			if (rbi.owner.equals(alias))  list.add(rbi);  
		}
		
		return sortEntries (sort, list);
	}



	/**
	 * Returns number of days files are retained on the Recycling Bin
	 * @return number of days files are retained on the Recycling Bin
	 */
	public int getRetentionDays() {
		String key = "recycleBinRetentionDays";
		Settings settings = Settings.getInstance();
		return settings.getIntOrDefault(key, 7);

	}

	

	private void purgeExpired() {
		Iterator<RecycleBinItem> iterator = listAll(null).iterator();
		while (iterator.hasNext()) {
			RecycleBinItem rbi = iterator.next();
			if (rbi.isExpired()) {
				entries.remove (rbi.identityKey());
				rbi.purge();
			}
		}		
	}


	/**
	 * Collects the total size of recycle bin items, grouped by user for user home folders and by folder otherwise.
	 * @param userEntries receives one entry per user
	 * @param ownerEntries receives one entry per folder
	 */
	public void collectSummaries(List<StorageEntry> userEntries, List<StorageEntry> ownerEntries) {
		
		RecycleBinItem rb;
		List<RecycleBinItem> list = listAll (null);	

		
		Map<String, StorageEntry> userHash = new HashMap<String, StorageEntry>();
		Map<String, StorageEntry> ownerHash = new HashMap<String, StorageEntry>();
		
		Iterator<RecycleBinItem> it = list.iterator(); 
		while (it.hasNext()) {
			rb = it.next();
			
			if (rb.owner.equals("SYNAMAN_USER_HOME")) {
				
				// A user
				String uid =  rb.name;
				StorageEntry entry = userHash.get(uid);
				if (entry == null) {
					entry = new RecycleBinKey (uid, rb.recycledSize);
					userHash.put(uid, entry);
				} else {
					entry.addSize (rb.recycledSize);
				}
				
			} else {
			
				// Grouped by folder
				String oid = rb.owner;
				StorageEntry entry = ownerHash.get(oid);
				if (entry == null) {
					entry = new EncodedItem (oid, rb.recycledSize);
					ownerHash.put(oid, entry);
				} else {
					entry.addSize (rb.recycledSize);
				}
				
			}
		}

		userEntries.addAll (userHash.values());
		ownerEntries.addAll (ownerHash.values());
		Collections.sort(userEntries);
		Collections.sort(ownerEntries);
	}
	
	
	/**
	 * Same as {@link #delete(String, String, File, boolean)}.
	 */
	public FlaggedEntry remove (String entityName, String folderName, File f, boolean reallyDelete) {
		
		return delete (entityName, folderName, f, reallyDelete);
		
	}

	
	
	/**
	 * Returns RecycleBinItem if the move succeeds. Null otherwise
	 */
	private RecycleBinItem moveToBin (String owner, String folderName, File f) {


		// Strip a trailing separator from the folder name
		if (folderName.endsWith (unnamed.L.m(""))) {
			folderName = folderName.substring (0, folderName.length() - 1);
		}
		
		boolean archiveInstead = false;
		String originalName = f.getName();
		if (f.isDirectory()) {
			// Directories are first moved to a temporary name next to the original
			String sTempName = FileUtils2.randomString(8) + unnamed.L.m("");
			String sTempDirName = f.getParentFile().getAbsolutePath() + FileUtils2.separator + sTempName;
			try {
				ZipArchiver.extractAll (f.getAbsolutePath(), sTempDirName);
			} catch (Throwable t) {
				Logger2.log (40000, CLASS_NAME, unnamed.L.m("") + t.getClass().getName() + unnamed.L.m("") + t.getMessage());
				return null;
			}
			f = new File (sTempDirName);
			archiveInstead = true;
		}

		
		RecycleBinItem rb = new RecycleBinItem (f, owner, folderName, archiveInstead, originalName);
		OperationResult result = rb.moveToRecycleBin(false);

		if (archiveInstead)  f.delete();  // Clean out the temp file/folder
		
		if (result.getStatus()==1) {
			entries.put (rb.identityKey(),rb);
			return rb;
		}
		Logger2.log (40000, CLASS_NAME, unnamed.L.m("") + f.getAbsolutePath() + unnamed.L.m("") + result.getMessage());
		return null;
	}

	
	/**
	 * Lists the user home entries of the given user using the sort order specified
	 * @param sort Order of sort
	 * @param userName User name, compared ignoring case
	 * @return List Entries filtered
	 */
	public List<RecycleBinItem> listByUser(SortOrder sort, String userName) {
		
		List<RecycleBinItem> list = new ArrayList <> ();
		Iterator<RecycleBinItem> it = entries.values().iterator(); 
		while (it.hasNext()) {
			RecycleBinItem rbi = it.next();
			if (rbi.owner.equals ("SYNAMAN_USER_HOME")) {
				if (rbi.name.equalsIgnoreCase(userName))  list.add(rbi);
			}
		}
		
		return sortEntries (sort, list);
	}



	private void loadEntries() {
		entries = new Hashtable <> ();
		PatternFilenameFilter fnf = new PatternFilenameFilter ();
		fnf.addInclude(FileCache.getMagic());
		File[] files = RecycleBin.getRecycleDirectory().listFiles (fnf);
		for (File file : files) {
			try {
				RecycleBinItem rbi = new RecycleBinItem (file);
				entries.put (rbi.identityKey(), rbi);
			} catch (AppException e) {
				Logger2.log (40000, CLASS_NAME, unnamed.L.m("") + file.getAbsolutePath() + unnamed.L.m("") + e.getMessage());
			}
		}
	}
	
	
	private static RecycleBin instance = null;

	public static RecycleBin getInstance() {
		if (null == instance)  instance = new RecycleBin ();
		return instance;
	}

	private RecycleBin () {
		Runnable r = new Runnable () {
			@Override
			public void run() {
				Thread.currentThread().setName(unnamed.L.m(""));
				loadEntries();				
			}
		};

		// When the property matches, entries are loaded on the calling thread and no listener is registered
		if (System.getProperty("skip.threading.when.reading.recycle.artifacts", "false").equalsIgnoreCase(unnamed.L.m(""))) {
			r.run();
		}  else {
			
			new Thread (r).start();
			
			
			Watchdog.getInstance().addListener(this);

		}
	}



	/**
	 * Lists the entries with the given name using the sort order specified
	 * @param sort Order of sort
	 * @param name of file to filter
	 * @return List Entries filtered
	 */
	public List<RecycleBinItem> listByName(SortOrder sort, String name) {
		
		List<RecycleBinItem> list = new ArrayList <> ();
		Iterator<RecycleBinItem> it = entries.values().iterator(); 
		File f ;
		
		while (it.hasNext()) {
			RecycleBinItem item = it.next();
			f = new File (item.originalPath);
			
			if (item.folder) { // Is a folder
				if ((item.folderName != null) && item.folderName.equals(name)) {
					list.add(item);
				}
			} else {
				if (f.getName().equals(name)) {
					list.add(item);
				}		
			}
		}
		return sortEntries (sort, list);
	}
	
	


	/**
	 * Returns the recycle bin max space allotted in bytes. If the value is not set, a default value is used
	 * @return the recycle bin max space allotted in bytes.
	 */
	public long getMaxSize() {
		String value = Settings.getInstance().getValue("recycleBinMaxSize", unnamed.L.m(""));
		long size = FileUtils2.parseSize (value);
		if (size == -1L)  {
			size = (long)1024*1024*1024*2;
		}
		return size;
	}
	
	
	/**
	 * Converts a sort name to a SortOrder. Unknown names give ENTRY.
	 * @param sSort String 
	 * @return SortOrder  the matching sort order
	 */
	public SortOrder toSortOrder(String sSort) {
		if (sSort == null)  sSort = unnamed.L.m("");
		if (sSort.equals("")) { 
			return SortOrder.NATURAL; 
		} else 
		if (sSort.equals(unnamed.L.m(""))) { 
			return SortOrder.ENTRY; 
		} else 
		if (sSort.equals(unnamed.L.m(""))) { 
			return SortOrder.TIME_ASC; 
		} else 
		if (sSort.equals(unnamed.L.m(""))) { 
			return SortOrder.TIME_DESC; 
		} else 
		if (sSort.equals(unnamed.L.m(""))) { 
			return SortOrder.NAME_ASC; 
		} else 
		if (sSort.equals(unnamed.L.m(""))) { 
			return SortOrder.NAME_DESC; 
		} else 
			return SortOrder.ENTRY; 
	}  






	private List<RecycleBinItem> sortEntries(SortOrder toSort, List<RecycleBinItem> list) {
		if (toSort == SortOrder.NATURAL) {
			Collections.sort (list);  // Uses the natural ordering of the items
		} else
		if (toSort == SortOrder.ENTRY) {
			Collections.sort (list, new RecycleBinEntryComparator());
		} else
		if (toSort == SortOrder.TIME_ASC) {
			Collections.sort (list, new TimeAscendingComparator());
		} else
		if (toSort == SortOrder.TIME_DESC) {
			Collections.sort (list, new TimeDescendingComparator());
		} else
		if (toSort == SortOrder.NAME_ASC) {
			Collections.sort (list, new NameAscendingComparator());
		} else
		if (toSort == SortOrder.NAME_DESC) {
			Collections.sort (list, new NameDescendingComparator());
		}
		return list;
	}


	/**
	 * Returns the directory where the recycle bin is located, creating it if needed.
	 * Returns null if it cannot be created.
	 */
	public static File getRecycleDirectory() {

		String sDir = Settings.getInstance().getValue("recyclingBinPath", unnamed.L.m(""));
		File d = new File (sDir);
		if (!d.exists()  &&  !d.mkdirs()) {
			Logger2.log (40000, CLASS_NAME, unnamed.L.m("") + sDir);
			return null;
		} 
		return d;
	}
	
	
	public void removeEntry (RecycleBinItem rb) {
		
		OperationResult result = rb.restore();
		if (result.getStatus() == 1) {
			entries.remove (rb.identityKey());
		} else {
			Logger2.log (40000, CLASS_NAME, unnamed.L.m("") + result.getMessage());
		}
		
	}

	
	@Override
	public String getDescription() {
		return unnamed.L.m("");
	}


	/**
	 * Checks whether items from the given folder may be recycled.
	 * Requires license level 3 or higher and a known folder that has recycling enabled.
	 * @param owner
	 * @param folderName
	 * @return
	 */
	protected boolean canRecycle (String owner, String folderName) {

		if (LicenseState.getInstance().getLevel()<3)  return false;
		if (folderName == null)  return false;
		if (folderName.endsWith (unnamed.L.m("")))  folderName = FileUtils2.chop (folderName, 1);
		if (folderName.startsWith ("SYNAMAN_USER_HOME")) {
			ArchiveFolder af = ArchiveRegistry.getInstance().findFolder(owner);
			if (af == null) {
				Logger2.log (40000, CLASS_NAME, unnamed.L.m("") + owner + unnamed.L.m(""));
				return false;
			}
			return af.isSelected();

		} else {
			// See if the folder item is being selected
			CacheItem cacheItem = ArchiveRegistry.getInstance().find(folderName);
			if (cacheItem == null) {
				Logger2.log (40000, CLASS_NAME, unnamed.L.m("") + folderName + unnamed.L.m(""));
				return false;
			}
			return cacheItem.isKept();
		}
	} 
	
	
	@Override
	public void onCheck (boolean testMode) {
		
		if (testMode) {
			;
		} else {
			
			// Purge expired items in the background
			Runnable r = new Runnable () {
				@Override
				public void run () {

					Thread.currentThread().setName(unnamed.L.m(""));
					purgeExpired();
				}			
			};	
			
			new Thread (r).start();
		}
		
	}

	public List<RecycleBinItem> listAll(SortOrder sort) {
		List<RecycleBinItem> list = new ArrayList <> ();
		list.addAll(entries.values());
		if (sort == null) {
			return list;
		}
		return sortEntries (sort, list);
	}



	public RecycleBinItem getEntry(String key) {
		return entries.get(key);
	}
}
