package com.velronia.wefmanager.cache;

import com.velronia.sradef.config.ServerSettings;
import com.velronia.wefmanager.model.LicenseState;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

/**
 * The file manager's directory of users and of the shared folders they are granted. A user is a
 * {@link CacheFolder} (name, alias, description, home directory, grants); a shared folder is a
 * {@link FileEntry} (key, local path, flags), granted to a user by a {@link FolderGrant} of the same key.
 * The directory is held in memory for the life of the server.
 */
public class UserDirectory {

	public static final String ADMIN_ID = "admin";

	private static UserDirectory instance;

	private final List<CacheFolder> folders = new ArrayList<CacheFolder>();
	private final List<FileEntry> entries = new ArrayList<FileEntry>();

	public static synchronized UserDirectory getInstance() {
		if (instance == null) {
			instance = new UserDirectory();
		}
		return instance;
	}

	/** The users. */
	public List<CacheFolder> getFolders() {
		return folders;
	}

	/** The shared folders. */
	public List<FileEntry> getEntries() {
		return entries;
	}

	/** The user of that name (case ignored), or null. */
	public synchronized CacheFolder findFolder(String userName) {
		if (userName == null) return null;
		for (CacheFolder folder : folders) {
			if (userName.equalsIgnoreCase(folder.getName())) return folder;
		}
		return null;
	}

	/** The user of that alias (case ignored), or null. */
	public synchronized CacheFolder findByAlias(String alias) {
		if (alias == null) return null;
		for (CacheFolder folder : folders) {
			if (alias.equalsIgnoreCase(folder.getAlias())) return folder;
		}
		return null;
	}

	/** The shared folder of that key, or null. */
	public synchronized FileEntry getEntry(String key) {
		if (key == null) return null;
		for (FileEntry entry : entries) {
			if (key.equals(entry.getKey())) return entry;
		}
		return null;
	}

	/** Position of the shared folder of that key in the list, -1 if none. */
	public synchronized int indexOf(String key) {
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).getKey().equals(key)) return i;
		}
		return -1;
	}

	/** The shared folder of that key if the given user holds a grant for it (any user when null). */
	public FileEntry findEntry(String key, CacheFolder folder) {
		FileEntry entry = getEntry(key);
		if (entry == null || folder == null || hasGrant(folder, key)) return entry;
		return null;
	}

	/** The shared folder of that key if the user of that name holds a grant for it. */
	public FileEntry findEntry(String key, String userName) {
		CacheFolder folder = findFolder(userName);
		return folder == null ? null : findEntry(key, folder);
	}

	/** The shared folder of that key if the user logged in with the request holds a grant for it. */
	public FileEntry findEntry(String key, HttpServletRequest request) {
		return findEntry(key, new SessionUserResolver().resolveUser(request));
	}

	/** True when the user of that name holds a grant for the shared folder of that key. */
	public boolean hasAccess(String key, String userName) {
		return findEntry(key, userName) != null;
	}

	private static boolean hasGrant(CacheFolder folder, String key) {
		for (FolderGrant grant : folder.getEntries()) {
			if (key.equals(grant.getKey())) return true;
		}
		return false;
	}

	/** Adds a shared folder. */
	public synchronized void addEntry(String key, String localPath, boolean enabled, boolean recursive, boolean readOnly, boolean pending) {
		entries.add(new FileEntry(key, localPath, enabled, recursive, readOnly, pending));
	}

	/** Removes the shared folder of that key; false when there is none. */
	public synchronized boolean remove(String key) {
		FileEntry entry = getEntry(key);
		return entry != null && entries.remove(entry);
	}

	/** Recomputes the size of the shared folder of that key. */
	public void refresh(String key, boolean runImmediately) {
		FileEntry entry = getEntry(key);
		if (entry != null) entry.refresh(runImmediately);
	}

	/** Removes the grants of every user whose shared folder no longer stands; returns how many. */
	public synchronized int purgeEntries() {
		int count = 0;
		for (CacheFolder folder : folders) {
			for (Iterator<FolderGrant> it = folder.getEntries().iterator(); it.hasNext();) {
				if (getEntry(it.next().getKey()) == null) {
					it.remove();
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Adds the user, or updates the user named previousName (then renamed userName).
	 * @return the user's position in the list, -1 when no name is given
	 */
	public synchronized int addOrUpdate(String description, String previousName, String userName, String password, String filePath,
			String alias, int kind, String directory, String quota, boolean renewable, boolean published, int adminImpersonation) {
		if (userName == null || userName.trim().length() == 0) return -1;
		CacheFolder folder = findFolder(previousName);
		if (folder == null) {
			folder = new CacheFolder();
			folder.setActive(true);
			folders.add(folder);
		}
		folder.setName(userName);
		folder.setDescription(description);
		folder.setFilePath(filePath);
		folder.setKind(kind);
		folder.setDirectory(directory);
		folder.setQuota(quota);
		folder.setRenewable(renewable);
		folder.setPublished(published);
		folder.setAdminImpersonation(adminImpersonation);
		if (alias != null) folder.setAlias(alias);
		return folders.indexOf(folder);
	}

	/** {@link #addOrUpdate(String, String, String, String, String, String, int, String, String, boolean, boolean, int)} without an alias. */
	public int addOrUpdate(String description, String previousName, String userName, String password, String filePath,
			int kind, String directory, String quota, boolean renewable, boolean published, int adminImpersonation) {
		return addOrUpdate(description, previousName, userName, password, filePath, null, kind, directory, quota, renewable,
				published, adminImpersonation);
	}

	/** Removes the user of that name; with removeDirectory also its empty home directory. */
	public synchronized boolean deleteUser(String userName, boolean removeDirectory) {
		CacheFolder folder = findFolder(userName);
		if (folder == null) return false;
		folders.remove(folder);
		if (removeDirectory && folder.getDirectory() != null) {
			new File(folder.getDirectory()).delete();
		}
		return true;
	}

	/** Creates the administrator when there is no user yet. */
	public synchronized void createDefaultEntry() {
		if (folders.isEmpty()) {
			addOrUpdate(ADMIN_ID, ADMIN_ID, ADMIN_ID, "", "", 0, createHomeFolder(ADMIN_ID, true), "", false, false, 1);
		}
	}

	/**
	 * The home directory of the user under the configured root of home folders, made when create is set.
	 * @return its path, null when no root is configured
	 */
	public String createHomeFolder(String userName, boolean create) {
		String root = ServerSettings.getInstance().getString(StringDecoder.decode(""));
		if (root == null || root.trim().length() == 0) return null;
		File home = new File(root.trim(), userName);
		if (create) home.mkdirs();
		return home.getPath();
	}

	/** True when the licensed number of users is reached. */
	public boolean isLimitReached() {
		return folders.size() >= LicenseState.getInstance().getUserLimit();
	}

	/** Bytes used by all users together (sizes not yet computed are left out). */
	public synchronized long getTotalSize() {
		long total = 0;
		for (CacheFolder folder : folders) {
			if (folder.getCachedSize() > 0) total += folder.getCachedSize();
		}
		return total;
	}

	/** The shared folders as text, one line each: key, path. */
	public synchronized String getList() {
		StringBuilder sb = new StringBuilder();
		for (FileEntry entry : entries) {
			sb.append(entry.getKey()).append('|').append(entry.getLocalPath()).append('\n');
		}
		return sb.toString();
	}

	/** Keeps the directory; it lives in memory, so there is nothing to write. */
	public boolean save() {
		return true;
	}
}
