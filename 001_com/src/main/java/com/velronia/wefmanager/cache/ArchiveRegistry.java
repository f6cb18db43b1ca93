package com.velronia.wefmanager.cache;

import com.velronia.sradef.model.Settings;
import com.velronia.wefmanager.listing.LicenseState;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

/**
 * The file manager's registry of users and of the shared folders (mount points) they are granted. A user
 * is an {@link ArchiveFolder} (name, alias, notes, home path, grants); a mount point is a {@link CacheItem}
 * (name, root path, flags), granted to a user by a {@link UserFlags} of the same name. The registry is
 * held in memory for the life of the server. (The 002 twin is {@link UserDirectory}.)
 */
public class ArchiveRegistry {

	public static final String DEFAULT_ALIAS = "admin";

	private static ArchiveRegistry instance;

	private final List<ArchiveFolder> folders = new ArrayList<ArchiveFolder>();
	private final List<CacheItem> items = new ArrayList<CacheItem>();

	public static synchronized ArchiveRegistry getInstance() {
		if (instance == null) {
			instance = new ArchiveRegistry();
		}
		return instance;
	}

	/** The users. */
	public List<ArchiveFolder> getFolders() {
		return folders;
	}

	/** The mount points. */
	public List<CacheItem> getItems() {
		return items;
	}

	/** The user of that name (case ignored), or null. */
	public synchronized ArchiveFolder findFolder(String userName) {
		if (userName == null) return null;
		for (ArchiveFolder folder : folders) {
			if (userName.equalsIgnoreCase(folder.getName())) return folder;
		}
		return null;
	}

	/** The user of that alias (case ignored), or null. */
	public synchronized ArchiveFolder findByAlias(String alias) {
		if (alias == null) return null;
		for (ArchiveFolder folder : folders) {
			if (alias.equalsIgnoreCase(folder.getAlias())) return folder;
		}
		return null;
	}

	/** The mount point of that name, or null. */
	public synchronized CacheItem find(String name) {
		if (name == null) return null;
		for (CacheItem item : items) {
			if (name.equals(item.getName())) return item;
		}
		return null;
	}

	/** Position of the mount point of that name in the list, -1 if none. */
	public synchronized int indexOf(String name) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getName().equals(name)) return i;
		}
		return -1;
	}

	/** The mount point of that name if the given user holds a grant for it (any user when null). */
	public CacheItem findItem(String name, ArchiveFolder folder) {
		CacheItem item = find(name);
		if (item == null || folder == null || hasGrant(folder, name)) return item;
		return null;
	}

	/** The mount point of that name if the user of that name holds a grant for it. */
	public CacheItem findItem(String name, String userName) {
		ArchiveFolder folder = findFolder(userName);
		return folder == null ? null : findItem(name, folder);
	}

	/** The mount point of that name if the user logged in with the request holds a grant for it. */
	public CacheItem findItem(String name, HttpServletRequest request) {
		return findItem(name, new SessionUserResolver().resolveUser(request));
	}

	/** True when the user of that name holds a grant for the mount point of that name. */
	public boolean hasAccess(String name, String userName) {
		return findItem(name, userName) != null;
	}

	private static boolean hasGrant(ArchiveFolder folder, String name) {
		for (UserFlags grant : folder.getEntries()) {
			if (name.equals(grant.getName())) return true;
		}
		return false;
	}

	/** Adds a mount point. */
	public synchronized void addMountPoint(String name, String rootPath, boolean enabled, boolean directory, boolean visible, boolean keep) {
		items.add(new CacheItem(name, rootPath, enabled, directory, visible, keep));
	}

	/** Removes the mount point of that name; false when there is none. */
	public synchronized boolean remove(String name) {
		CacheItem item = find(name);
		return item != null && items.remove(item);
	}

	/** Removes the grants of every user whose mount point no longer stands; returns how many. */
	public synchronized int updateEntries() {
		int count = 0;
		for (ArchiveFolder folder : folders) {
			for (Iterator<UserFlags> it = folder.getEntries().iterator(); it.hasNext();) {
				if (find(it.next().getName()) == null) {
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
	public synchronized int addOrUpdate(String notes, String previousName, String userName, String password, String sizeSpec,
			String alias, int priority, String path, String applicationId, boolean standalone, boolean remote, int maxAgeDays) {
		if (userName == null || userName.trim().length() == 0) return -1;
		ArchiveFolder folder = findFolder(previousName);
		if (folder == null) {
			folder = new ArchiveFolder();
			folder.setActive(true);
			folders.add(folder);
		}
		folder.setName(userName);
		folder.setNotes(notes);
		folder.setSizeSpec(sizeSpec);
		folder.setPriority(priority);
		folder.setPath(path);
		folder.setApplicationId(applicationId);
		folder.setStandalone(standalone);
		folder.setRemote(remote);
		folder.setMaxAgeDays(maxAgeDays);
		if (alias != null) folder.setAlias(alias);
		return folders.indexOf(folder);
	}

	/** {@link #addOrUpdate(String, String, String, String, String, String, int, String, String, boolean, boolean, int)} without an alias. */
	public int addOrUpdate(String notes, String previousName, String userName, String password, String sizeSpec,
			int priority, String path, String applicationId, boolean standalone, boolean remote, int maxAgeDays) {
		return addOrUpdate(notes, previousName, userName, password, sizeSpec, null, priority, path, applicationId, standalone, remote, maxAgeDays);
	}

	/** Removes the user of that name; with removeDirectory also its empty home directory. */
	public synchronized boolean removeFolder(String userName, boolean removeDirectory) {
		ArchiveFolder folder = findFolder(userName);
		if (folder == null) return false;
		folders.remove(folder);
		if (removeDirectory && folder.getPath() != null) {
			new File(folder.getPath()).delete();
		}
		return true;
	}

	/** Creates the administrator when there is no user yet. */
	public synchronized void createDefaultEntries() {
		if (folders.isEmpty()) {
			addOrUpdate(DEFAULT_ALIAS, DEFAULT_ALIAS, DEFAULT_ALIAS, "", "", 0, createHomeFolder(DEFAULT_ALIAS, true), "", false, false, 0);
		}
	}

	/** True once the administrator stands. */
	public boolean isSetUp() {
		return findFolder(DEFAULT_ALIAS) != null;
	}

	/**
	 * The home directory of the user under the configured root of home folders, made when create is set.
	 * @return its path, null when no root is configured
	 */
	public String createHomeFolder(String userName, boolean create) {
		String root = Settings.getInstance().getString(StringDecoder.decode(""));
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
		for (ArchiveFolder folder : folders) {
			if (folder.getUsedBytes() > 0) total += folder.getUsedBytes();
		}
		return total;
	}

	/** The mount points as text, one line each: name, root path. */
	public synchronized String getSummary() {
		StringBuilder sb = new StringBuilder();
		for (CacheItem item : items) {
			sb.append(item.getName()).append('|').append(item.getRootPath()).append('\n');
		}
		return sb.toString();
	}

	/** Keeps the registry; it lives in memory, so there is nothing to write. */
	public boolean save() {
		return true;
	}
}
