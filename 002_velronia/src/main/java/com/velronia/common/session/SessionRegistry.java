package com.velronia.common.session;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The file transfers in progress, one entry per HTTP session id, for the pages that show
 * their progress.
 */
public class SessionRegistry {

	private static SessionRegistry instance;

	private final Map<String, SessionEntry> entries = new HashMap<String, SessionEntry>();
	private final Map<String, Long> completed = new HashMap<String, Long>();

	public static synchronized SessionRegistry getInstance() {
		if (instance == null) {
			instance = new SessionRegistry();
		}
		return instance;
	}

	private SessionEntry entryOf(String id) {
		SessionEntry entry = entries.get(id);
		if (entry == null) {
			entry = new SessionEntry(false);
			entry.setSessionId(id);
			entries.put(id, entry);
		}
		return entry;
	}

	public synchronized SessionEntry find(String id) {
		return entries.get(id);
	}

	public SessionEntry getSession(String id) {
		return find(id);
	}

	public synchronized void register(SessionEntry entry) {
		entries.put(entry.getSessionId(), entry);
	}

	/**
	 * Starts an entry for the session, held under the user (or pass code) given.
	 */
	public synchronized void register(String id, String user) {
		SessionEntry entry = new SessionEntry(false);
		entry.setSessionId(id);
		entry.setUser(user);
		entries.put(id, entry);
	}

	public synchronized void remove(String id) {
		entries.remove(id);
	}

	/**
	 * Marks the transfer of the session as done.
	 */
	public synchronized void invalidate(String id) {
		SessionEntry entry = entries.get(id);
		if (entry != null) {
			entry.setState(SessionState.DONE);
		}
	}

	public synchronized void startUpload(String id) {
		entries.remove(id);
		entryOf(id);
	}

	public synchronized void endUpload(String id) {
		invalidate(id);
	}

	public synchronized void reportFailure(String id, String fileName, String message) {
		SessionEntry entry = entryOf(id);
		entry.setName(fileName);
		entry.setDescription(message);
	}

	public synchronized void logMessage(String id, String message) {
		entryOf(id).setDescription(message);
	}

	public synchronized void markCompleted(String id, String fileName) {
		SessionEntry entry = entryOf(id);
		entry.setName(fileName);
		entry.addFile(fileName);
		entry.setStatus(100);
		completed.put(id + '/' + fileName, System.currentTimeMillis());
	}

	/**
	 * The time stamp of the file's completion ("" if it has not completed); the stamp is
	 * forgotten when remove is true.
	 */
	public synchronized String getFileStamp(String id, String fileName, boolean remove) {
		String key = id + '/' + fileName;
		Long stamp = remove ? completed.remove(key) : completed.get(key);
		return stamp == null ? "" : String.valueOf(stamp);
	}

	public synchronized void updateSession(String id, String transferId) {
		entryOf(id).setTransferId(transferId);
	}

	public synchronized void setSharedFiles(String id, List<String> files, String owner) {
		SessionEntry entry = entryOf(id);
		entry.setFiles(files);
		entry.setOwner(owner);
	}
}
