package com.velronia.wefmanager.cache;

import com.velronia.sradef.config.ServerSettings;
import com.velronia.util.Tokenizer;
import com.velronia.wefmanager.model.LicenseState;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

/**
 * The file manager's directory of users and of the shared folders they are granted. A user is a
 * {@link CacheFolder} (name, alias, description, home directory, grants); a shared folder is a
 * {@link FileEntry} (key, local path, flags), granted to a user by a {@link FolderGrant} of the same key.
 */
public class UserDirectory extends UserFolderRegistry<CacheFolder, FileEntry, FolderGrant> {

	public static final String ADMIN_ID = "admin";

	private static UserDirectory instance;

	public static synchronized UserDirectory getInstance() {
		if (instance == null) {
			UserDirectory registry = new UserDirectory();
			registry.load();
			instance = registry;
		}
		return instance;
	}

	UserDirectory() {
		super(StringDecoder.decode(""));
	}

	protected String nameOf(CacheFolder folder) { return folder.getName(); }
	protected String aliasOf(CacheFolder folder) { return folder.getAlias(); }
	protected String homeOf(CacheFolder folder) { return folder.getDirectory(); }
	protected long sizeOf(CacheFolder folder) { return folder.getCachedSize(); }
	protected List<FolderGrant> grantsOf(CacheFolder folder) { return folder.getEntries(); }
	protected String grantKey(FolderGrant grant) { return grant.getKey(); }
	protected String itemKey(FileEntry entry) { return entry.getKey(); }
	protected String homeRoot() { return ServerSettings.getInstance().getString(StringDecoder.decode("")); }
	protected void refreshItem(FileEntry entry, boolean runImmediately) { entry.refresh(runImmediately); }
	protected void refreshFolder(CacheFolder f, boolean inThread) { if (inThread) f.refreshAsync(); else f.computeSize(); }

	protected Object[] folderFields(CacheFolder f) {
		return new Object[] { f.getName(), f.getDescription(), f.getFilePath(), f.getAlias(), f.getKind(), f.getDirectory(), f.getQuota(),
				f.isRenewable(), f.isPublished(), f.getRetentionOverride(), f.isActive() };
	}

	protected void setActive(CacheFolder folder, boolean active) { folder.setActive(active); }

	protected Object[] itemFields(FileEntry entry) {
		return new Object[] { entry.getKey(), entry.getLocalPath(), entry.isEnabled(), entry.isRecursive(), entry.isReadOnly(),
				entry.isPending(), entry.getCacheKey() };
	}

	protected FileEntry newItem(String key, String localPath, boolean enabled, boolean recursive, boolean readOnly, boolean pending, String record) {
		FileEntry entry = new FileEntry(key, localPath, enabled, recursive, readOnly, pending);
		entry.parse(record);
		return entry;
	}

	protected Object[] grantFields(FolderGrant grant) {
		return new Object[] { grant.getKey(), grant.getPermissions() };
	}

	protected void loadGrant(CacheFolder folder, Tokenizer tk) {
		FolderGrant grant = new FolderGrant();
		grant.setKey(tk.getToken(1));
		grant.setPermissions(tk.getInt(2, 0));
		grant.setName(folder.getName());
		folder.getEntries().add(grant);
	}

	/** The shared folders. */
	public List<FileEntry> getEntries() {
		return items;
	}

	/** The shared folder of that key, or null. */
	public synchronized FileEntry getEntry(String key) {
		return item(key);
	}

	/** The shared folder of that key if the given user holds a grant for it (any user when null). */
	public FileEntry findEntry(String key, CacheFolder folder) {
		return grantedItem(key, folder);
	}

	/** The shared folder of that key if the user of that name holds a grant for it. */
	public FileEntry findEntry(String key, String userName) {
		return grantedItem(key, userName);
	}

	/** The shared folder of that key if the user logged in with the request holds a grant for it. */
	public FileEntry findEntry(String key, HttpServletRequest request) {
		return grantedItem(key, request);
	}

	/** Adds a shared folder. */
	public synchronized void addEntry(String key, String localPath, boolean enabled, boolean recursive, boolean readOnly, boolean pending) {
		items.add(new FileEntry(key, localPath, enabled, recursive, readOnly, pending));
	}

	/** Counts every user's usage again (each in a thread of its own when inThread is set), as a changed quota asks. */
	public void applyChanges(boolean inThread) {
		refreshFolders(inThread);
	}

	/** Removes the grants of every user whose shared folder no longer stands; returns how many. */
	public synchronized int purgeEntries() {
		return removeLostGrants();
	}

	/**
	 * Adds the user, or updates the user named previousName (then renamed userName).
	 * @return the user's position in the list, -1 when no name is given
	 */
	public synchronized int addOrUpdate(String description, String previousName, String userName, String password, String filePath,
			String alias, int kind, String directory, String quota, boolean renewable, boolean published, int retentionDays) {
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
		folder.setRetentionDays(retentionDays);
		if (alias != null) folder.setAlias(alias);
		return folders.indexOf(folder);
	}

	/** {@link #addOrUpdate(String, String, String, String, String, String, int, String, String, boolean, boolean, int)} without an alias. */
	public int addOrUpdate(String description, String previousName, String userName, String password, String filePath,
			int kind, String directory, String quota, boolean renewable, boolean published, int retentionDays) {
		return addOrUpdate(description, previousName, userName, password, filePath, null, kind, directory, quota, renewable,
				published, retentionDays);
	}

	/** Removes the user of that name; with removeDirectory also its empty home directory. */
	public synchronized boolean deleteUser(String userName, boolean removeDirectory) {
		return removeUser(userName, removeDirectory);
	}

	/** Creates the administrator when there is no user yet. */
	public synchronized void createDefaultEntry() {
		if (folders.isEmpty()) {
			addOrUpdate(ADMIN_ID, ADMIN_ID, ADMIN_ID, "", "", 0, createHomeFolder(ADMIN_ID, true), "", false, false, 1);
		}
	}

	/** True when the licensed number of users is reached. */
	public boolean isLimitReached() {
		return folders.size() >= LicenseState.getInstance().getUserLimit();
	}

	/** The shared folders as text, one line each: key, path. */
	public synchronized String getList() {
		StringBuilder sb = new StringBuilder();
		for (FileEntry entry : items) {
			sb.append(entry.getKey()).append('|').append(entry.getLocalPath()).append('\n');
		}
		return sb.toString();
	}
}
