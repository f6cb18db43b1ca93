package com.velronia.wefmanager.cache;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * The file manager's registry of users (U) and of the shared folders (S) they are granted, each grant (G)
 * naming a shared folder by its key; held in memory for the life of the server. The element types, their
 * accessors and the public names of the protected members are the subclasses' ({@link ArchiveRegistry},
 * {@link UserDirectory}).
 */
public abstract class UserFolderRegistry<U, S, G> {

	protected final List<U> folders = new ArrayList<U>();
	protected final List<S> items = new ArrayList<S>();

	protected abstract String nameOf(U folder);
	protected abstract String aliasOf(U folder);
	protected abstract String homeOf(U folder);
	protected abstract long sizeOf(U folder);
	protected abstract List<G> grantsOf(U folder);
	protected abstract String grantKey(G grant);
	protected abstract String itemKey(S item);
	/** The configured root of the users' home folders. */
	protected abstract String homeRoot();

	/** The users. */
	public List<U> getFolders() {
		return folders;
	}

	/** The user of that name (case ignored), or null. */
	public synchronized U findFolder(String userName) {
		if (userName == null) return null;
		for (U folder : folders) {
			if (userName.equalsIgnoreCase(nameOf(folder))) return folder;
		}
		return null;
	}

	/** The user of that alias (case ignored), or null. */
	public synchronized U findByAlias(String alias) {
		if (alias == null) return null;
		for (U folder : folders) {
			if (alias.equalsIgnoreCase(aliasOf(folder))) return folder;
		}
		return null;
	}

	/** The shared folder of that key, or null. */
	protected synchronized S item(String key) {
		if (key == null) return null;
		for (S item : items) {
			if (key.equals(itemKey(item))) return item;
		}
		return null;
	}

	/** Position of the shared folder of that key in the list, -1 if none. */
	public synchronized int indexOf(String key) {
		for (int i = 0; i < items.size(); i++) {
			if (itemKey(items.get(i)).equals(key)) return i;
		}
		return -1;
	}

	/** The shared folder of that key if the given user holds a grant for it (any user when null). */
	protected S grantedItem(String key, U folder) {
		S item = item(key);
		if (item == null || folder == null || hasGrant(folder, key)) return item;
		return null;
	}

	/** The shared folder of that key if the user of that name holds a grant for it. */
	protected S grantedItem(String key, String userName) {
		U folder = findFolder(userName);
		return folder == null ? null : grantedItem(key, folder);
	}

	/** The shared folder of that key if the user logged in with the request holds a grant for it. */
	protected S grantedItem(String key, HttpServletRequest request) {
		return grantedItem(key, new SessionUserResolver().resolveUser(request));
	}

	/** True when the user of that name holds a grant for the shared folder of that key. */
	public boolean hasAccess(String key, String userName) {
		return grantedItem(key, userName) != null;
	}

	private boolean hasGrant(U folder, String key) {
		for (G grant : grantsOf(folder)) {
			if (key.equals(grantKey(grant))) return true;
		}
		return false;
	}

	/** Removes the shared folder of that key; false when there is none. */
	public synchronized boolean remove(String key) {
		S item = item(key);
		return item != null && items.remove(item);
	}

	/** Removes the grants of every user whose shared folder no longer stands; returns how many. */
	protected synchronized int removeLostGrants() {
		int count = 0;
		for (U folder : folders) {
			for (Iterator<G> it = grantsOf(folder).iterator(); it.hasNext();) {
				if (item(grantKey(it.next())) == null) {
					it.remove();
					count++;
				}
			}
		}
		return count;
	}

	/** Removes the user of that name; with removeDirectory also its empty home directory. */
	protected synchronized boolean removeUser(String userName, boolean removeDirectory) {
		U folder = findFolder(userName);
		if (folder == null) return false;
		folders.remove(folder);
		if (removeDirectory && homeOf(folder) != null) {
			new File(homeOf(folder)).delete();
		}
		return true;
	}

	/**
	 * The home directory of the user under the configured root of home folders, made when create is set.
	 * @return its path, null when no root is configured
	 */
	public String createHomeFolder(String userName, boolean create) {
		String root = homeRoot();
		if (root == null || root.trim().length() == 0) return null;
		File home = new File(root.trim(), userName);
		if (create) home.mkdirs();
		return home.getPath();
	}

	/** Bytes used by all users together (sizes not yet computed are left out). */
	public synchronized long getTotalSize() {
		long total = 0;
		for (U folder : folders) {
			if (sizeOf(folder) > 0) total += sizeOf(folder);
		}
		return total;
	}

	/** Keeps the registry; it lives in memory, so there is nothing to write. */
	public boolean save() {
		return true;
	}
}
