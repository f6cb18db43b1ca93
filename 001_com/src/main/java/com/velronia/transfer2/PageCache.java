/*
 * Lazily created singleton that CacheEntry also calls to find its file location. Locations come
 * from the FileFactory set through setPathResolver, or from TempFileManager's temp directory when
 * none is set. storeInMemory and saveToDisk each resolve a file, run evictExpired on their array,
 * then claim the lowest free slot. They return that slot's index, -2 when the cache is disabled or
 * full, or -3 when no file resolves. Lookups take the index as a short and refresh the entry's
 * lastAccessed, which together with lastTouched decides eviction.
 */
package com.velronia.transfer2;

import com.velronia.util.FileUtils2;
import com.velronia.util.TempFileManager;
import com.velronia.core.log.Logger2;
import unnamed.StringDecoder;

import java.io.File;
import java.io.IOException;

// Keeps cache entries in two fixed-size arrays, one for entries held in memory and one for
// entries backed by a file on disk. The array index is the cache index and free slots are
// found by scanning the arrays sequentially.
public class PageCache {
	static private PageCache instance = null;
	private boolean enabled = true;
	/**
	 * Built with new String so each lock is its own object, never shared with an equal interned
	 * string; it guards only the slot search in addToDisk.
	 */
	private final String diskLock = new String(StringDecoder.decode(""));
	private static final String EMPTY = "";
	private final String memoryLock = new String(StringDecoder.decode(""));
	/**
	 * 32767 slots, the largest short value, so every index from 0 to 32766 can be passed to the
	 * short-typed lookup and touch methods.
	 */
	CacheEntry[] memoryEntries = new CacheEntry[32767];
	CacheEntry[] diskEntries = new CacheEntry[32767];
	FileFactory pathResolver;

	public void touchDisk(short cacheIndex) {
		try {
			// An index past the array or an empty slot throws; the exception is caught and logged,
			// so callers get no signal.
			this.diskEntries[cacheIndex].lastTouched = System.currentTimeMillis();
		} catch (Exception e) {
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
		}

	}

	public static PageCache getInstance() {
		if (instance == null) {
			instance = new PageCache();
		}

		return instance;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		int count1 = 0;
		CacheEntry[] entries = this.memoryEntries;
		int length = entries.length;

		int i;
		CacheEntry entry;
		for(i = 0; i < length; ++i) {
			entry = entries[i];
			if (entry != null) {
				++count1;
			}
		}

		int count2 = 0;
		entries = this.diskEntries;
		length = entries.length;

		for(i = 0; i < length; ++i) {
			entry = entries[i];
			if (entry != null) {
				++count2;
			}
		}

		buf.append(StringDecoder.decode("")).append(count1).append(StringDecoder.decode("")).append(count2);
		return buf.toString();
	}

	public File resolveFile(String group, String key, String name) {
		File file;
		if (this.pathResolver == null) {
			// Without a resolver, the file sits in the temp directory and is named from group and
			// key; name is not used here.
			File baseDir = new File(TempFileManager.getInstance().getTempDir(), EMPTY);
			file = new File(TempFileManager.getInstance().getTempDir(), StringDecoder.decode("") + group + "" + key + StringDecoder.decode(""));
			// A group or key whose path ends outside the temp directory, or on the directory
			// itself, yields null instead of a file.
			if (!isInsideDir(baseDir, file)) {
				return null;
			}
			// The absolute path is published in a system property, and the file is scheduled for
			// deletion when the JVM exits.
			System.setProperty(StringDecoder.decode(""), file.getAbsolutePath());
			file.deleteOnExit();
		} else {
			file = this.pathResolver.resolveFile(group, key, name);
			// Missing parent directories of the resolver's file are created before it is returned.
			if (file != null && file.getParentFile() != null && !file.getParentFile().exists()) {
				Logger2.log(20000, this, StringDecoder.decode("") + file.getAbsolutePath());
				file.getParentFile().mkdirs();
			}
		}

		return file;
	}

	public void setPathResolver(FileFactory pathResolver) {
		this.pathResolver = pathResolver;
	}

	private static boolean isInsideDir(File baseDir, File file) {
		try {
			java.nio.file.Path base = baseDir.getCanonicalFile().toPath();
			java.nio.file.Path target = file.getCanonicalFile().toPath();
			// Canonical paths resolve '..' and symbolic links first, so a target like
			// tempDir/a/../.. fails the prefix test; an IOException also counts as outside.
			return target.startsWith(base) && !target.equals(base);
		} catch (IOException e) {
			return false;
		}
	}

	public void touchMemory(short cacheIndex) {
		try {
			this.memoryEntries[cacheIndex].lastTouched = System.currentTimeMillis();
		} catch (Exception e) {
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
		}

	}

	public CacheEntry getMemoryEntry(short cacheIndex) {
		// Negative indices return null; a hit refreshes lastAccessed, which stops evictExpired
		// from re-stamping lastTouched for this entry.
		if (cacheIndex < 0) {
			return null;
		} else {
			CacheEntry entry = this.memoryEntries[cacheIndex];
			if (entry != null) {
				entry.lastAccessed = System.currentTimeMillis();
			}

			return entry;
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public File defaultFile(String group, String key, String name) {
		if (this.pathResolver == null) {
			// Without a resolver, a group matching a fixed value gives null; otherwise the file is
			// built from a system property with a fallback, and key and name are ignored.
			if (group.equals(StringDecoder.decode(""))) {
				return null;
			} else {
				String tempDir = System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
				return new File(StringDecoder.decode(""), tempDir);
			}
		} else {
			return this.pathResolver.createFileFromPaths(group, key, name);
		}
	}

	int addToDisk(CacheEntry entry) {
		if (!this.enabled) {
			return -2;
		} else {
			synchronized(this.diskLock) {
				// First-fit scan where the lowest free slot wins; a full array returns -2, the
				// same code as a disabled cache.
				for(int i = 0; i < this.diskEntries.length; ++i) {
					if (this.diskEntries[i] == null) {
						if (Logger2.isEnabled("")) {
							Logger2.log(10000, "", StringDecoder.decode("") + i + StringDecoder.decode(""));
						}

						this.diskEntries[i] = entry;
						return i;
					}
				}
			}

			return -2;
		}
	}

	private int addToMemory(CacheEntry entry) {
		if (!this.enabled) {
			return -2;
		} else {
			synchronized(this.memoryLock) {
				for(int i = 0; i < this.memoryEntries.length; ++i) {
					if (this.memoryEntries[i] == null) {
						this.memoryEntries[i] = entry;
						if (Logger2.isEnabled("")) {
							Logger2.log(10000, "", StringDecoder.decode("") + i + StringDecoder.decode(""));
						}

						return i;
					}
				}
			}

			return -2;
		}
	}

	public CacheEntry getDiskEntry(short cacheIndex) {
		if (cacheIndex < 0) {
			return null;
		} else {
			CacheEntry entry = this.diskEntries[cacheIndex];
			if (entry != null) {
				entry.lastAccessed = System.currentTimeMillis();
			}

			return entry;
		}
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public int storeInMemory(CacheEntry entry) {
		File file1 = null;
		if (entry.group != null && entry.key != null) {
			file1 = this.resolveFile(entry.group, entry.key, entry.name);
		} else {
			file1 = this.cacheFile(entry.pageIndex, entry.pageOffset, entry.name);
		}

		if (file1 == null) {
			if (Logger2.isEnabled("")) {
				if (entry.group != null && entry.key != null) {
					Logger2.log(10000, "", StringDecoder.decode("") + entry.group + StringDecoder.decode("") + entry.name);
				} else {
					Logger2.log(10000, "", StringDecoder.decode("") + entry.pageIndex + StringDecoder.decode("") + entry.pageOffset);
				}
			}

			// -3 means no file could be resolved, as opposed to -2 from addToMemory for a disabled
			// or full cache.
			return -3;
		} else {
			// Any file already at the location is deleted before the entry is registered.
			if (file1.exists()) {
				Logger2.log(20000, this, StringDecoder.decode("") + file1.getAbsolutePath());
				file1.delete();
			}

			// Eviction runs before the slot search, so slots it frees can go to this entry.
			int deleted = this.evictExpired(true);
			if (deleted > 0) {
				Logger2.log(20000, this, deleted + StringDecoder.decode(""));
			}

			int index = this.addToMemory(entry);
			Logger2.log(20000, this, StringDecoder.decode("") + file1.getName() + StringDecoder.decode("") + index);
			return index;
		}
	}

	public File cacheFile(int pageIndex, long pageOffset, String name) {
		File file;
		if (this.pathResolver == null) {
			// Named from page index and offset in the temp directory; unlike resolveFile there is
			// no containment check, and name is unused.
			file = new File(TempFileManager.getInstance().getTempDir(), StringDecoder.decode("") + pageIndex + "" + pageOffset + StringDecoder.decode(""));
			System.setProperty(StringDecoder.decode(""), file.getAbsolutePath());
			file.deleteOnExit();
		} else {
			file = this.pathResolver.createFile(pageIndex, pageOffset, name);
			if (file != null && file.getParentFile() != null && !file.getParentFile().exists()) {
				Logger2.log(20000, this, StringDecoder.decode("") + file.getAbsolutePath());
				file.getParentFile().mkdirs();
			}
		}

		return file;
	}

	// Entries not accessed for an hour are marked as touched; entries whose last touch is
	// older than the configured number of minutes are removed.
	protected int evictExpired(boolean inMemory) {
		CacheEntry[] entries = inMemory ? this.memoryEntries : this.diskEntries;
		int rows = 0;
		// With the fallback of 30, threshold is now minus 1,800,000 ms. An entry touched 31
		// minutes ago and accessed within the hour is cleared. One not accessed for over an hour
		// is first re-stamped to now, so it survives this pass.
		String tmp = System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
		int mins = FileUtils2.parseInt(tmp, 30);
		long threshold = System.currentTimeMillis() - (long)mins * 60L * 1000L;

		for(int i = 0; i < entries.length; ++i) {
			if (entries[i] != null && entries[i].lastAccessed < System.currentTimeMillis() - 3600000L) {
				entries[i].lastTouched = System.currentTimeMillis();
				Logger2.log(10000, "", StringDecoder.decode("") + entries[i].name);
			}

			// A lastTouched of 0 marks an entry that was never touched, and such an entry is never
			// removed.
			if (entries[i] != null && entries[i].lastTouched > 0L && entries[i].lastTouched < threshold) {
				++rows;
				entries[i] = null;
			}
		}

		return rows;
	}

	public int saveToDisk(CacheEntry entry) {
		File file = null;
		if ((file = this.defaultFile(entry.group, entry.key, entry.name)) == null) {
			Logger2.log(30000, this, StringDecoder.decode("") + entry.group + StringDecoder.decode("") + entry.name);
			return -3;
		} else {
			// A missing file is only logged, and registration goes on.
			if (!file.exists()) {
				Logger2.log(40000, this, StringDecoder.decode("") + entry.name);
			}

			int deleted = this.evictExpired(false);
			if (deleted > 0) {
				Logger2.log(20000, this, deleted + StringDecoder.decode(""));
			}

			// The reader is opened before a slot is claimed, so a registered entry already has its
			// source; on -2 the entry stays opened but unregistered.
			entry.openFile(file);
			int index = this.addToDisk(entry);
			Logger2.log(20000, this, StringDecoder.decode("") + file.getName() + StringDecoder.decode("") + index);
			return index;
		}
	}

	public PageCache() {
	}
}
