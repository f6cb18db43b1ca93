package com.velronia.wefmanager.cache;

import com.velronia.sradef.model.Settings;
import com.velronia.util.Tokenizer;
import com.velronia.wefmanager.listing.LicenseState;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

/**
 * The file manager's registry of users and of the shared folders (mount points) they are granted. A user
 * is an {@link ArchiveFolder} (name, alias, notes, home path, grants); a mount point is a {@link CacheItem}
 * (name, root path, flags), granted to a user by a {@link UserFlags} of the same name. (The 002 twin is
 * {@link UserDirectory}.)
 */
public class ArchiveRegistry extends UserFolderRegistry<ArchiveFolder, CacheItem, UserFlags> {

	public static final String DEFAULT_ALIAS = "admin";

	private static ArchiveRegistry instance;

	public static synchronized ArchiveRegistry getInstance() {
		if (instance == null) {
			ArchiveRegistry registry = new ArchiveRegistry();
			registry.load();
			instance = registry;
		}
		return instance;
	}

	ArchiveRegistry() {
		super(StringDecoder.decode(""));
	}

	protected String nameOf(ArchiveFolder folder) { return folder.getName(); }
	protected String aliasOf(ArchiveFolder folder) { return folder.getAlias(); }
	protected String homeOf(ArchiveFolder folder) { return folder.getPath(); }
	protected long sizeOf(ArchiveFolder folder) { return folder.getUsedBytes(); }
	protected List<UserFlags> grantsOf(ArchiveFolder folder) { return folder.getEntries(); }
	protected String grantKey(UserFlags grant) { return grant.getName(); }
	protected String itemKey(CacheItem item) { return item.getName(); }
	protected String homeRoot() { return Settings.getInstance().getString(StringDecoder.decode("")); }
	protected void refreshItem(CacheItem item, boolean inThread) { item.load(inThread); }
	protected void refreshFolder(ArchiveFolder f, boolean inThread) { if (inThread) f.startRefreshThread(); else f.refreshSize(); }

	protected Object[] folderFields(ArchiveFolder f) {
		return new Object[] { f.getName(), f.getNotes(), f.getRawSizeSpecValue(), f.getAlias(), f.getPriority(), f.getPath(),
				f.getApplicationId(), f.isStandalone(), f.isRemote(), f.getMaxAgeDays(), f.isActive() };
	}

	protected void setActive(ArchiveFolder folder, boolean active) { folder.setActive(active); }

	protected Object[] itemFields(CacheItem item) {
		return new Object[] { item.getName(), item.getRootPath(), item.isEnabled(), item.isDirectory(), item.isVisible(), item.isKept(),
				item.serialize() };
	}

	protected CacheItem newItem(String name, String rootPath, boolean enabled, boolean directory, boolean visible, boolean keep, String record) {
		CacheItem item = new CacheItem(name, rootPath, enabled, directory, visible, keep);
		item.loadRecord(record);
		return item;
	}

	protected Object[] grantFields(UserFlags grant) {
		return new Object[] { grant.getName(), grant.getBits(), grant.isActive() };
	}

	protected void loadGrant(ArchiveFolder folder, Tokenizer tk) {
		UserFlags grant = new UserFlags();
		grant.setName(tk.getToken(1));
		grant.setBits(tk.getInt(2, 0));
		grant.setActive(Boolean.parseBoolean(tk.getToken(3)));
		grant.setLabel(folder.getName());
		folder.getEntries().add(grant);
	}

	/** The mount points. */
	public List<CacheItem> getItems() {
		return items;
	}

	/** The mount point of that name, or null. */
	public synchronized CacheItem find(String name) {
		return item(name);
	}

	/** The mount point of that name if the given user holds a grant for it (any user when null). */
	public CacheItem findItem(String name, ArchiveFolder folder) {
		return grantedItem(name, folder);
	}

	/** The mount point of that name if the user of that name holds a grant for it. */
	public CacheItem findItem(String name, String userName) {
		return grantedItem(name, userName);
	}

	/** The mount point of that name if the user logged in with the request holds a grant for it. */
	public CacheItem findItem(String name, HttpServletRequest request) {
		return grantedItem(name, request);
	}

	/** Adds a mount point. */
	public synchronized void addMountPoint(String name, String rootPath, boolean enabled, boolean directory, boolean visible, boolean keep) {
		items.add(new CacheItem(name, rootPath, enabled, directory, visible, keep));
	}

	/** Counts every user's usage again (each in a thread of its own when inThread is set), as a changed quota asks. */
	public void persist(boolean inThread) {
		refreshFolders(inThread);
	}

	/** Removes the grants of every user whose mount point no longer stands; returns how many. */
	public synchronized int updateEntries() {
		return removeLostGrants();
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
		return removeUser(userName, removeDirectory);
	}

	/** Creates the administrator when there is no user yet. */
	public synchronized void createDefaultEntries() {
		if (folders.isEmpty()) {
			addOrUpdate(DEFAULT_ALIAS, DEFAULT_ALIAS, DEFAULT_ALIAS, "", "", 0, createHomeFolder(DEFAULT_ALIAS, true), "", false, false, 0);
		}
	}

	/** True when the licensed number of users is reached. */
	public boolean isLimitReached() {
		return folders.size() >= LicenseState.getInstance().getUserLimit();
	}

	/** The mount points as text, one line each: name, root path. */
	public synchronized String getSummary() {
		StringBuilder sb = new StringBuilder();
		for (CacheItem item : items) {
			sb.append(item.getName()).append('|').append(item.getRootPath()).append('\n');
		}
		return sb.toString();
	}
}
