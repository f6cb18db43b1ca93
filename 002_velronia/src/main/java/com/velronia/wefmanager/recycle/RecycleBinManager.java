/*
 * Records files and folders moved into a recycle bin in one shared table, keyed by each entry's
 * key. The constructor fills the table by scanning the recycle bin directory, on a separate thread
 * unless a system property says otherwise. recycleOrDelete checks whether a path qualifies
 * (license level, path kind, retention days, size limit), adds it through createEntry, which zips
 * folders first, and then deletes the original or only sums up its size. The listing methods copy
 * matching entries out of the table and sort them by a SortMode. Entries leave the table when
 * removeEntry restores them or when a setRunning(false) call purges the expired ones.
 */
package com.velronia.wefmanager.recycle;

import com.velronia.archive2.FileArchiver;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.FileUtils;
import com.velronia.util.FileUtils2;
import com.velronia.util.FlaggedEntry;
import com.velronia.util.WildcardFileFilter;
import com.velronia.util.ZipArchive;
import com.velronia.perflog.PerfLog;
import com.velronia.watchdog.MonitoredTask;
import com.velronia.watchdog.Watchdog;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.wefmanager.cache.CacheFolder;
import com.velronia.wefmanager.cache.FileEntry;
import com.velronia.wefmanager.cache.UserDirectory;
import com.velronia.wefmanager.model.LicenseState;
import com.velronia.wefmanager.model.SizedItem;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Keeps track of the files and folders moved into the recycle bin and purges
 * the expired ones.
 */
public class RecycleBinManager implements MonitoredTask {
	private static final String CLASS_NAME = "com.velronia.wefmanager.c.k";
	/**
	 * Recycle bin entries by key.
	 */
	private Hashtable<String, RecycleBinEntry> entries;
	/**
	 * Created on the first getInstance call.
	 */
	private static RecycleBinManager instance = null;

	/**
	 * Sorts the given list in place and returns that same list. A mode that matches no branch,
	 * including null, leaves the order unchanged.
	 */
	private List<RecycleBinEntry> sortEntries(final SortMode sortMode, final List<RecycleBinEntry> recycleBinEntries) {
		if (sortMode == SortMode.NATURAL) {
			Collections.sort(recycleBinEntries);
		} else if (sortMode == SortMode.DELETION_TIME_DESC) {
			Collections.sort(recycleBinEntries, new ByDeletionTimeDescComparator());
		} else if (sortMode == SortMode.SIZE_ASC) {
			Collections.sort(recycleBinEntries, new BySizeAscComparator());
		} else if (sortMode == SortMode.SIZE_DESC) {
			Collections.sort(recycleBinEntries, new BySizeDescComparator());
		} else if (sortMode == SortMode.PATH) {
			Collections.sort(recycleBinEntries, new ByPathComparator());
		} else if (sortMode == SortMode.MODIFIED) {
			Collections.sort(recycleBinEntries, new ModifiedComparator());
		}
		return recycleBinEntries;
	}

	/**
	 * Returns the new entry, which has also been added to the table, or null if zipping or the
	 * move into the bin failed.
	 */
	private RecycleBinEntry createEntry(final String userId, String originalPath, File what) {
		// Removes one trailing character, so the stored original path lacks that trailing marker.
		if (originalPath.endsWith(unnamed.A.j(""))) {
			originalPath = originalPath.substring(0, originalPath.length() - 1);
		}
		RecycleBinEntry entry;
		boolean justCreatedZip = false;
		final String folderName = what.getName();
		// A folder is zipped into a sibling file named with eight random characters in the same
		// parent directory, and that zip is what goes into the bin.
		if (what.isDirectory()) {
			// If this is a folder, save it as a zip
			final String zipName = FileUtils2.randomString(8) + unnamed.A.j("");
			final String trashedFile = what.getParentFile().getAbsolutePath() + FileUtils2.FILE_SEPARATOR
					+ zipName;
			try {
				ZipArchive.zipDirectory(what.getAbsolutePath(), trashedFile);
				what = new File(trashedFile);
				justCreatedZip = true;
			} catch (Throwable e) {
				PerfLog.logAt(
						40000,
						CLASS_NAME,
						new StringBuilder(unnamed.A.j(""))
								.append(e.getClass().getName()).append(unnamed.A.j(""))
								.append(e.getMessage()).toString());
				return null;
			}
		}
		// folderName is taken before what may be swapped for the zip, so the entry keeps the
		// folder's real name.
		entry = new RecycleBinEntry(what, userId, originalPath, justCreatedZip, folderName);
		final OperationResult moveToRecycleBinResult = entry.moveToRecycleBin(false);
		// The temporary zip is deleted whether or not the move succeeded. The original folder is
		// not touched here.
		if (justCreatedZip) {
			what.delete();
		}
		// A status of 1 marks success here, as in removeEntry.
		if (moveToRecycleBinResult.getStatus() == 1) {
			entries.put(entry.getKey(), entry);
			return entry;
		}
		PerfLog.logAt(
				40000,
				CLASS_NAME,
				new StringBuilder(unnamed.A.j("")).append(what.getAbsolutePath())
						.append(unnamed.A.j("")).append(moveToRecycleBinResult.getErrorMessage()).toString());
		return null;
	}

	/**
	 * Places the file/folder in the recycling bin when it qualifies, then
	 * deletes or summarizes it.
	 * 
	 * @return how many files are there in the tree or null if unable to
	 */
	public FlaggedEntry moveToRecycleBin(final String userId, final String absolutePath,
			final File what, final boolean continueAfterError) {
		return recycleOrDelete(userId, absolutePath, what, continueAfterError);
	}

	/**
	 * A null value is first replaced by a default string and then matched like any other. An empty
	 * string gives NATURAL, and any unrecognised text falls through to DELETION_TIME_DESC.
	 */
	public SortMode parseSortMode(String sortMode) {
		if (sortMode == null) {
			sortMode = unnamed.A.j("");
		}
		if (sortMode.equals("")) {
			return SortMode.NATURAL;
		} else if (sortMode.equals(unnamed.A.j(""))) {
			return SortMode.DELETION_TIME_DESC;
		} else if (sortMode.equals(unnamed.A.j(""))) {
			return SortMode.SIZE_ASC;
		} else if (sortMode.equals(unnamed.A.j(""))) {
			return SortMode.SIZE_DESC;
		} else if (sortMode.equals(unnamed.A.j(""))) {
			return SortMode.PATH;
		} else if (sortMode.equals(unnamed.A.j(""))) {
			return SortMode.MODIFIED;
		}
		return SortMode.DELETION_TIME_DESC;
	}

	/**
	 * Only files matching the archiver's id suffix are read. A file whose entry cannot be built is
	 * logged and skipped, so one bad file does not stop the load.
	 */
	private void loadEntries() {
		entries = new Hashtable<String, RecycleBinEntry>();
		final WildcardFileFilter fileFilter = new WildcardFileFilter();
		fileFilter.addInclude(FileArchiver.getIdSuffix());
		for (final File recycledFile : getRecycleBinDir().listFiles(fileFilter)) {
			try {
				final RecycleBinEntry entry = new RecycleBinEntry(recycledFile);
				entries.put(entry.getKey(), entry);
			} catch (final ErrorCodeException e) {
				PerfLog.logAt(
						40000,
						CLASS_NAME,
						new StringBuilder(unnamed.A.j("")).append(recycledFile.getAbsolutePath())
								.append(unnamed.A.j("")).append(e.getMessage()).toString());
			}
		}
	}

	public static RecycleBinManager getInstance() {
		if (instance == null) {
			instance = new RecycleBinManager();
		}
		return instance;
	}

	/**
	 * true does nothing. Each false call starts a new thread that runs purgeExpired.
	 */
	@Override
	public void setRunning(final boolean running) {
		if (running) {
			return;
		}
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				Thread.currentThread().setName(unnamed.A.j(""));
				purgeExpired();
			}
		};
		new Thread(r).start();
	}

	/**
	 * Keeps entries whose userId equals the argument exactly, case-sensitive.
	 */
	public List<RecycleBinEntry> listEntriesByType(final SortMode sortMode, final String what) {
		final List<RecycleBinEntry> recycleBinEntries = new ArrayList<RecycleBinEntry>();
		for (final RecycleBinEntry entry : entries.values()) {
			if (entry.userId.equals(what)) {
				recycleBinEntries.add(entry);
			}
		}
		return sortEntries(sortMode, recycleBinEntries);
	}

	/**
	 * Tells whether the given path qualifies for the recycle bin.
	 */
	protected boolean shouldRecycle(final String userName, String absolutePath) {
		// below license level 3 nothing is recycled
		if (LicenseState.getInstance().getLicenseLevel() < 3) {
			return false;
		}
		// A null path is never recycled.
		if (absolutePath == null) {
			return false;
		}
		// Trims one trailing character so the lookups below see the path without it.
		if (absolutePath.endsWith(unnamed.A.j(""))) {
			absolutePath = FileUtils2.trimLast(absolutePath, 1);
		}
		// Home-folder paths use userName to find the folder and take its active flag. Any other
		// path is looked up as an entry and takes its pending flag. A failed lookup is logged and
		// counts as not recycled.
		if (absolutePath.startsWith("SYNAMAN_USER_HOME")) {
			final CacheFolder myFolder = UserDirectory.getInstance().findFolder(userName);
			if (myFolder == null) {
				PerfLog.logAt(40000, CLASS_NAME, unnamed.A.j("") + userName + unnamed.A.j(""));
				return false;
			}
			return myFolder.isActive();
		} else {
			final FileEntry myFolder = UserDirectory.getInstance().getEntry(absolutePath);
			if (myFolder == null) {
				PerfLog.logAt(40000, CLASS_NAME, unnamed.A.j("") + absolutePath + unnamed.A.j(""));
				return false;
			}
			return myFolder.isPending();
		}
	}

	/**
	 * moveToRecycleBin delegates here with the same arguments. The return value counts files and
	 * bytes, or is null when the path is neither file nor directory, or when recycling failed and
	 * the caller must stop.
	 */
	public FlaggedEntry recycleOrDelete(final String userId, final String absolutePath,
			final File what, final boolean continueAfterError) {
		PerfLog.logAt(10000, CLASS_NAME, new StringBuilder(unnamed.A.j(""))
				.append(what).append(unnamed.A.j("")).append(userId)
				.append(unnamed.A.j("")).append(absolutePath).toString());
		// File.length() is unspecified for a directory, so the size limit below is reliable only
		// for plain files.
		final long approxSize = what.length();
		// All three tests must pass. With the 2147483648-byte default, a file of exactly that size
		// is not recycled because the size must be strictly below the limit.
		if (shouldRecycle(userId, absolutePath) && getRetentionDays() > 0 && approxSize < getMaxSize()) {
			if (createEntry(userId, absolutePath, what) == null) {
				// Only when recycleBinAbortOnError is unset does a failed copy return null before
				// anything is deleted. Otherwise the method goes on and deletes without a copy in
				// the bin.
				if (ServerSettings.getInstance().isUnset("recycleBinAbortOnError")) {
					PerfLog.logAt(
							30000,
							this,
							unnamed.A.j("") + what.getAbsolutePath() + unnamed.A.j(""));
					return null;
				}
			}
		}
		// When true, the file or tree is deleted: a file gives (1, size) on success or (0, 0) on
		// failure, and a directory goes to deleteTreeFiltered with no filter. When false, nothing
		// is deleted and only the counts are reported.
		if (continueAfterError) {
			// see if this is a file or a folder //
			if (what.isFile()) {
				return (what.delete()) ? new FlaggedEntry(1, approxSize)
						: new FlaggedEntry(0, 0L);
			} else if (what.isDirectory()) {
				return FileUtils.deleteTreeFiltered(what, (FileFilter) null);
			}
			return null;
		} else {
			if (what.isFile()) {
				return new FlaggedEntry(1, approxSize);
			} else if (what.isDirectory()) {
				final FlaggedEntry retVal = new FlaggedEntry(0, 0L);
				retVal.merge(FileUtils.summarizeTopLevel(what, null));
				return retVal;
			} else {
				return null;
			}
		}
	}

	/**
	 * Zero or a negative value turns off recycling in recycleOrDelete.
	 */
	public int getRetentionDays() {
		return ServerSettings.getInstance().getInt("recycleBinRetentionDays", 7);
	}

	@Override
	public String getName2() {
		return unnamed.A.j("");
	}

	/**
	 * Home-folder entries are grouped by userName into forFolders, and all others by userId into
	 * forOwners, with storedSize summed per group. For example, two entries for one user of 10 and
	 * 30 bytes give one item of 40. The results are appended, and each whole list is then sorted,
	 * including items it already held.
	 */
	public void collectSummaries(final List<SizedItem> forFolders, final List<SizedItem> forOwners) {
		final List<RecycleBinEntry> all = listEntries(null);
		final Map<String, RecycleBinFolderKey> tmpFolder = new HashMap<String, RecycleBinFolderKey>();
		final Map<String, UrlEncodedRecycleKey> tmpOwners = new HashMap<String, UrlEncodedRecycleKey>();
		for (final RecycleBinEntry entry : all) {
			if (entry.userId.equals("SYNAMAN_USER_HOME")) {
				final String tmpKey1 = entry.userName;
				SizedItem xx = tmpFolder.get(tmpKey1);
				if (xx == null) {
					xx = new RecycleBinFolderKey(tmpKey1, entry.storedSize);
					tmpFolder.put(tmpKey1, (RecycleBinFolderKey) xx);
				} else {
					xx.addSize(entry.storedSize);
				}
			} else {
				final String tmpKey2 = entry.userId;
				SizedItem xx = tmpOwners.get(tmpKey2);
				if (xx == null) {
					xx = new UrlEncodedRecycleKey(tmpKey2, entry.storedSize);
					tmpOwners.put(tmpKey2, (UrlEncodedRecycleKey) xx);
				} else {
					xx.addSize(entry.storedSize);
				}
			}
		}
		forFolders.addAll(tmpFolder.values());
		forOwners.addAll(tmpOwners.values());
		Collections.sort(forFolders);
		Collections.sort(forOwners);
	}

	public long getMaxSize() {
		// Only a parse result of exactly -1 triggers the fallback. A configured 0 is used as it
		// is, and then nothing can be recycled because sizes must be strictly below the limit.
		final long xx = FileUtils2.parseSize(ServerSettings.getInstance().getString(
				"recycleBinMaxSize", unnamed.A.j("")));
		// falls back to 2 GB
		return (xx == -1) ? 2147483648L : xx;
	}

	public int getCount() {
		return entries.size();
	}

	/**
	 * Iterates over a copy of the table, so removing entries during the loop is allowed. Each
	 * entry leaves the table before its stored data is deleted.
	 */
	private void purgeExpired() {
		final List<RecycleBinEntry> tmp = listEntries(null);
		for (final RecycleBinEntry entry : tmp) {
			if (entry.isExpired()) {
				entries.remove(entry.getKey());
				entry.deletePermanently();
			}
		}
	}

	/**
	 * Returns null for an unknown key.
	 */
	public RecycleBinEntry findEntry(final String key) {
		return entries.get(key);
	}

	private RecycleBinManager() {
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				Thread.currentThread().setName(unnamed.A.j(""));
				loadEntries();
			}
		};
		// The property defaults to false. When it matches the value compared below (ignoring
		// case), loading runs on the calling thread and the watchdog registration is skipped.
		// Otherwise loading runs on a new thread and the manager is registered with the watchdog.
		final String skip = System.getProperty("skip.threading.when.reading.recycle.artifacts",
				"false");
		if (skip.equalsIgnoreCase(unnamed.A.j(""))) {
			r.run();
		} else {
			new Thread(r).start();
			// now register the watchdog //
			Watchdog.getInstance().addTask(this);
		}
	}

	/**
	 * Folder entries match on their saved folder name, and file entries on the last part of
	 * originalPath. Both comparisons are case-sensitive.
	 */
	public List<RecycleBinEntry> listEntriesByName(final SortMode sortMode, final String name) {
		final List<RecycleBinEntry> recycleBinEntries = new ArrayList<RecycleBinEntry>();
		for (final RecycleBinEntry entry : entries.values()) {
			File f = new File(entry.originalPath);
			if (entry.folder) {
				if (entry.folderName != null && entry.folderName.equals(name)) {
					recycleBinEntries.add(entry);
				}
			} else if (f.getName().equals(name)) {
				recycleBinEntries.add(entry);
			}
		}
		return sortEntries(sortMode, recycleBinEntries);
	}

	/**
	 * With a null mode the copy is returned unsorted, in the table's iteration order. purgeExpired
	 * and collectSummaries use this.
	 */
	public List<RecycleBinEntry> listEntries(final SortMode sortMode) {
		final List<RecycleBinEntry> recycleBinEntries = new ArrayList<RecycleBinEntry>();
		recycleBinEntries.addAll(entries.values());
		if (sortMode == null) {
			return recycleBinEntries;
		}
		return sortEntries(sortMode, recycleBinEntries);
	}

	/**
	 * The entry leaves the table only if the restore returns status 1. On failure it stays listed
	 * and the error is logged.
	 */
	public void removeEntry(final RecycleBinEntry recycleBinEntry) {
		final OperationResult result = recycleBinEntry.restore();
		if (result.getStatus() == 1) {
			entries.remove(recycleBinEntry.getKey());
		} else {
			PerfLog.logAt(40000, CLASS_NAME, new StringBuilder(unnamed.A.j(""))
					.append(result.getErrorMessage()).toString());
		}
	}

	/**
	 * Only home-folder entries are considered, and the user name is compared ignoring case.
	 */
	public List<RecycleBinEntry> listEntriesByOwner(final SortMode sortMode, final String username) {
		final List<RecycleBinEntry> recycleBinEntries = new ArrayList<RecycleBinEntry>();
		for (final RecycleBinEntry entry : entries.values()) {
			if (entry.userId.equals("SYNAMAN_USER_HOME")
					&& entry.userName.equalsIgnoreCase(username)) {
				recycleBinEntries.add(entry);
			}
		}
		return sortEntries(sortMode, recycleBinEntries);
	}

	/**
	 * Creates the configured directory if it is missing. If that fails, the error is logged and
	 * null is returned.
	 */
	public static File getRecycleBinDir() {
		final String recycleBinDir = ServerSettings.getInstance().getString("recyclingBinPath",
				unnamed.A.j(""));
		final File recycleBinDirFile = new File(recycleBinDir);
		if (!recycleBinDirFile.exists()) {
			if (!recycleBinDirFile.mkdirs()) {
				PerfLog.logAt(
						40000,
						CLASS_NAME,
						unnamed.A.j("") + recycleBinDir);
				return null;
			}
		}
		return recycleBinDirFile;
	}
}
