package com.velronia.core.share;

import com.velronia.ajaxfe.files.ShareState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The file transfers in progress, one record per HTTP session id, for the pages that show
 * their progress.
 */
public class ShareRegistry {

	private static ShareRegistry instance;

	private final Map<String, ShareRecord> records = new HashMap<String, ShareRecord>();
	private final Map<String, Long> completed = new HashMap<String, Long>();

	public static synchronized ShareRegistry getInstance() {
		if (instance == null) {
			instance = new ShareRegistry();
		}
		return instance;
	}

	private ShareRecord recordOf(String id) {
		ShareRecord record = records.get(id);
		if (record == null) {
			record = new ShareRecord(false);
			record.setSessionId(id);
			records.put(id, record);
		}
		return record;
	}

	public synchronized ShareRecord find(String id) {
		return records.get(id);
	}

	public ShareRecord getRecord(String id) {
		return find(id);
	}

	public synchronized void add(ShareRecord record) {
		records.put(record.getSessionId(), record);
	}

	/**
	 * Starts a record for the session, held under the user (or group) given.
	 */
	public synchronized void register(String id, String userName) {
		ShareRecord record = new ShareRecord(false);
		record.setSessionId(id);
		record.setUserName(userName);
		records.put(id, record);
	}

	public synchronized void remove(String id) {
		records.remove(id);
	}

	/**
	 * Marks the transfer of the session as done.
	 */
	public synchronized void release(String id) {
		ShareRecord record = records.get(id);
		if (record != null) {
			record.setState(ShareState.DONE);
		}
	}

	public synchronized void registerSession(String id) {
		records.remove(id);
		recordOf(id);
	}

	public synchronized void unregisterSession(String id) {
		release(id);
	}

	public synchronized void recordError(String id, String fileName, String message) {
		ShareRecord record = recordOf(id);
		record.setLabel(fileName);
		record.setDescription(message);
	}

	public synchronized void logMessage(String id, String message) {
		recordOf(id).setDescription(message);
	}

	public synchronized void removeUpload(String id, String fileName) {
		ShareRecord record = recordOf(id);
		record.addFile(fileName);
		record.setProgress(100);
		completed.put(id + '/' + fileName, System.currentTimeMillis());
	}

	/**
	 * The time stamp of the file's completion ("" if it has not completed); the stamp is
	 * forgotten when remove is true.
	 */
	public synchronized String getState(String id, String fileName, boolean remove) {
		String key = id + '/' + fileName;
		Long stamp = remove ? completed.remove(key) : completed.get(key);
		return stamp == null ? "" : String.valueOf(stamp);
	}

	public synchronized void recordFiles(String id, List<String> files, String relativePath) {
		recordOf(id).setFiles(files, relativePath);
	}
}
