/*
 * Keeps two fixed tables of FileDownload entries, one for incoming and one for outgoing transfers,
 * indexed by slot id. importEntry and saveEntry resolve a file for an entry, evict expired slots
 * from the matching table, then place the entry in the first free slot and return its index or a
 * negative code. The slot getters stamp an entry's totalChunks with the current time and the touch
 * methods stamp receivedBytes; evictExpired reads both stamps to free stale slots. getInstance
 * hands out one shared instance.
 */
package com.velronia.transfer;

import com.velronia.util.FileUtils2;
import com.velronia.util.TempFileManager;
import com.velronia.perflog.PerfLog;

import java.io.File;

import unnamed.PUASCompiledAt;

public class SlotManager {
	/**
	 * Separate monitors let incoming and outgoing stores proceed without blocking each other; new
	 * String gives each lock its own object rather than a shared interned literal.
	 */
	private final String incomingLock = new String(PUASCompiledAt.j(""));
	private final String outgoingLock = new String(PUASCompiledAt.j(""));

	private static final String EMPTY_KEY = "";

	/**
	 * When unset, file creation and lookup fall back to the temp directory and system properties.
	 */
	FileFactory pathResolver;
	FileDownload[] outgoingSlots;
	FileDownload[] incomingSlots;

	private static SlotManager instance = null;

	/**
	 * When false, both store methods refuse new entries with -2; entries already stored are kept.
	 */
	private boolean enabled = true;

	public void setEnabled(boolean status) {
		enabled = status;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setPathResolver(FileFactory pathResolver) {
		this.pathResolver = pathResolver;
	}

	public SlotManager() {
		this.incomingSlots = new FileDownload[Short.MAX_VALUE];
		this.outgoingSlots = new FileDownload[Short.MAX_VALUE];
	}

	/**
	 * Stamps receivedBytes with the current time; an empty or out-of-range slot is logged instead
	 * of thrown.
	 */
	public void touchIncoming(short slotId) {
		try {
			incomingSlots[slotId].receivedBytes = System.currentTimeMillis();
		} catch (Exception e) {
			PerfLog.logAt(40000, this, PUASCompiledAt.j("") + e.getMessage());
		}
	}

	public void touchOutgoing(short slotId) {
		try {
			outgoingSlots[slotId].receivedBytes = System.currentTimeMillis();
		} catch (Exception e) {
			PerfLog.logAt(40000, this, PUASCompiledAt.j("") + e.getMessage());
		}
	}

	public File createFile(String pathId, String fileId, String extension) {
		if (pathResolver == null) {
			// Without a resolver the file goes in the temp directory, its absolute path is
			// recorded in a system property, and it is deleted when the JVM exits.
			File f = new File(TempFileManager.getInstance().getTempDirectory(),
					PUASCompiledAt.j("") + pathId + EMPTY_KEY + fileId + PUASCompiledAt.j(""));
			System.setProperty(PUASCompiledAt.j(""), f.getAbsolutePath());
			f.deleteOnExit();
			return f;
		}

		File f = pathResolver.createFile(pathId, fileId, extension);
		// Missing parent directories are created so the returned file can be written at once.
		if (f != null && f.getParentFile() != null && !f.getParentFile().exists()) {
			PerfLog.logAt(20000, this, PUASCompiledAt.j("") + f.getAbsolutePath());
			f.getParentFile().mkdirs();
		}
		return f;
	}

	/**
	 * Same flow as createFile, but keyed by numeric id and version and resolved through
	 * createSizedFile.
	 */
	public File createFileForId(int fileId, long fileVersion, String extension) {
		if (pathResolver == null) {
			File f = new File(TempFileManager.getInstance().getTempDirectory(),
					PUASCompiledAt.j("") + fileId + EMPTY_KEY + fileVersion + PUASCompiledAt.j(""));
			System.setProperty(PUASCompiledAt.j(""), f.getAbsolutePath());
			f.deleteOnExit();
			return f;
		}

		File f = pathResolver.createSizedFile(fileId, fileVersion, extension);
		if (f != null && f.getParentFile() != null && !f.getParentFile().exists()) {
			PerfLog.logAt(20000, this, PUASCompiledAt.j("") + f.getAbsolutePath());
			f.getParentFile().mkdirs();
		}
		return f;
	}

	public File resolveFile(String pathId, String fileId, String extension) {
		if (pathResolver == null) {
			// Without a resolver, one particular pathId yields null; any other pathId gets a file
			// built from a system property read with a default.
			if (pathId.equals(PUASCompiledAt.j(""))) {
				return null;
			}
			String path = System.getProperty(PUASCompiledAt.j(""), PUASCompiledAt.j(""));
			return new File(PUASCompiledAt.j(""), path);
		}

		File f = pathResolver.createTempFile(pathId, fileId, extension);
		return f;
	}

	public FileDownload getIncomingSlot(short slotId) {
		if (slotId < 0)
			return null;
		// Reading a slot counts as activity: totalChunks is overwritten with the current time,
		// which evictExpired compares against one hour.
		FileDownload info = incomingSlots[slotId];
		if (info != null)
			info.totalChunks = System.currentTimeMillis();
		return info;
	}

	public FileDownload getOutgoingSlot(short slotId) {
		if (slotId < 0)
			return null;
		FileDownload info = outgoingSlots[slotId];
		if (info != null)
			info.totalChunks = System.currentTimeMillis();
		return info;
	}

	/**
	 * Returns -3 when no file can be created, -2 when storing is disabled or the table is full,
	 * otherwise the incoming slot index; an existing file at the resolved path is deleted before
	 * the slot is taken.
	 */
	public int importEntry(FileDownload entry) {
		File file = null;
		boolean extensionMode;

		// extensionMode records which branch was taken so the failure log below reports the
		// matching key fields.
		if (extensionMode = (entry.folderName != null && entry.fileName != null))
			file = createFile(entry.folderName, entry.fileName, entry.relativePath);
		else
			file = createFileForId(entry.fileId, entry.fileVersion, entry.relativePath);

		if (file == null) {
			if (PerfLog.isDebugEnabled2(EMPTY_KEY)) {
				if (extensionMode)
					PerfLog.logAt(10000, EMPTY_KEY, PUASCompiledAt.j("") + entry.folderName + PUASCompiledAt.j("") + entry.relativePath);
				else
					PerfLog.logAt(10000, EMPTY_KEY,
							PUASCompiledAt.j("") + entry.fileId + PUASCompiledAt.j("") + entry.fileVersion);
			}
			return -3;
		}

		if (file.exists()) {
			PerfLog.logAt(20000, this, PUASCompiledAt.j("") + file.getAbsolutePath());
			file.delete();
		}

		int evictions = evictExpired(true);
		if (evictions > 0) {
			PerfLog.logAt(20000, this, evictions + PUASCompiledAt.j(""));
		}

		int atSlot = storeIncoming(entry);
		PerfLog.logAt(20000, this, PUASCompiledAt.j("") + file.getName() + PUASCompiledAt.j("") + atSlot);

		return atSlot;
	}

	/**
	 * Outgoing side: the file is resolved rather than created, a missing file is only logged, and
	 * the entry is opened on that file before it is stored.
	 */
	public int saveEntry(FileDownload entry) {

		File file = resolveFile(entry.folderName, entry.fileName, entry.relativePath);
		if (file == null) {
			PerfLog.logAt(30000, this, PUASCompiledAt.j("") + entry.folderName + PUASCompiledAt.j("") + entry.relativePath);
			return -3;
		}

		if (!file.exists()) {
			PerfLog.logAt(40000, this, PUASCompiledAt.j("") + entry.relativePath);
		}

		int evictions = evictExpired(false);
		if (evictions > 0) {
			PerfLog.logAt(20000, this, evictions + PUASCompiledAt.j(""));
		}

		entry.open(file);
		int atSlot = storeOutgoing(entry);
		PerfLog.logAt(20000, this, PUASCompiledAt.j("") + file.getName() + PUASCompiledAt.j("") + atSlot);

		return atSlot;
	}

	/**
	 * sinkMode true selects the incoming table and false the outgoing one; returns how many slots
	 * were cleared.
	 */
	protected int evictExpired(boolean sinkMode) {
		FileDownload[] subject = sinkMode ? incomingSlots : outgoingSlots;

		int evicted = 0;
		// The expiry window in minutes comes from a system property, with 30 passed to
		// FileUtils2.parseInt as the fallback.
		int minutes = FileUtils2.parseInt(System.getProperty(PUASCompiledAt.j(""), PUASCompiledAt.j("")), 30);
		long thirtyMinuesAgo = System.currentTimeMillis() - (60000L * minutes);

		// Per slot, an entry whose totalChunks stamp is over an hour old first gets receivedBytes
		// set to now, so it is not cleared in this same pass.
		for (int slot = 0; slot < subject.length; slot++) {

			// Slots untouched for an hour are marked so they expire later
			if (subject[slot] != null && subject[slot].totalChunks < System.currentTimeMillis() - (60 * 60 * 1000)) {
				subject[slot].receivedBytes = System.currentTimeMillis();
				PerfLog.logAt(10000, EMPTY_KEY, PUASCompiledAt.j("") + subject[slot].relativePath);
			}

			// An entry whose receivedBytes is still 0 is never cleared here. Example with 30
			// minutes: receivedBytes 45 minutes old and totalChunks read within the hour, so the
			// slot is emptied.
			if (subject[slot] != null && subject[slot].receivedBytes > 0 && subject[slot].receivedBytes < thirtyMinuesAgo) {
				evicted++;
				subject[slot] = null;
			}
		}

		return evicted;
	}

	/**
	 * First-fit scan under incomingLock so two callers cannot claim the same free slot; returns -2
	 * when disabled or when all 32767 slots are taken.
	 */
	private int storeIncoming(FileDownload info) {
		if (!enabled)
			return -2;
		synchronized (incomingLock) {
			for (int slot = 0; slot < incomingSlots.length; slot++) {
				if (incomingSlots[slot] == null) {
					incomingSlots[slot] = info;
					if (PerfLog.isDebugEnabled2(EMPTY_KEY))
						PerfLog.logAt(10000, EMPTY_KEY, PUASCompiledAt.j("") + slot + PUASCompiledAt.j(""));
					return slot;
				}
			}
		}

		return -2;
	}

	/**
	 * Same first-fit scheme as storeIncoming under outgoingLock; package-private, so code in this
	 * package such as the concurrency test can store directly.
	 */
	int storeOutgoing(FileDownload info) {
		if (!enabled)
			return -2;
		synchronized (outgoingLock) {
			for (int slot = 0; slot < outgoingSlots.length; slot++) {
				if (outgoingSlots[slot] == null) {
					if (PerfLog.isDebugEnabled2(EMPTY_KEY))
						PerfLog.logAt(10000, EMPTY_KEY, PUASCompiledAt.j("") + slot + PUASCompiledAt.j(""));
					outgoingSlots[slot] = info;
					return slot;
				}
			}
		}

		return -2;
	}

	/**
	 * Lazily creates the shared instance on the first call and returns that same instance
	 * afterwards.
	 */
	public static SlotManager getInstance() {
		if (null == instance) {
			instance = new SlotManager();
		}
		return instance;
	}

	/**
	 * Counts occupied slots in each table with a full scan of both arrays, so the cost follows
	 * table size rather than the number of entries.
	 */
	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();
		int iCount = 0, oCount = 0;
		for (FileDownload info : incomingSlots)
			if (info != null)
				iCount++;
		for (FileDownload info : outgoingSlots)
			if (info != null)
				oCount++;

		buff.append(PUASCompiledAt.j("")).append(iCount).append(PUASCompiledAt.j("")).append(oCount);
		return buff.toString();
	}
}
