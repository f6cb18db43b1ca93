package com.velronia.wefmanager.cache;

import com.velronia.codes.PropertiesReader;
import com.velronia.codes.PropertiesWriter;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.util.Tokenizer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

/**
 * The file manager's registry of users (U) and of the shared folders (S) they are granted, each grant (G)
 * naming a shared folder by its key; loaded from its data file under the server's home when made and written
 * back by {@link #save()}, one '|' separated record for each user, shared folder and grant. The element types,
 * their accessors, records and the public names of the protected members are the subclasses'
 * ({@link ArchiveRegistry}, {@link UserDirectory}).
 */
public abstract class UserFolderRegistry<U, S, G> {

	private static final String DATA_NAME = "FolderRegistryData";
	private static final String USERS_SECTION = "Users";
	private static final String ITEMS_SECTION = "Items";
	private static final String GRANTS_SECTION = "Grants";
	private static final String RECORD = "Record";

	protected final List<U> folders = new ArrayList<U>();
	protected final List<S> items = new ArrayList<S>();

	/** The name of the data file under the server's home. */
	private final String dataName;

	protected UserFolderRegistry(String dataName) {
		this.dataName = dataName;
	}

	protected abstract String nameOf(U folder);
	protected abstract String aliasOf(U folder);
	protected abstract String homeOf(U folder);
	protected abstract long sizeOf(U folder);
	protected abstract List<G> grantsOf(U folder);
	protected abstract String grantKey(G grant);
	protected abstract String itemKey(S item);
	/** The configured root of the users' home folders. */
	protected abstract String homeRoot();
	/** The fields of the user's record: name, then the others in the order addOrUpdate takes them, then active. */
	protected abstract Object[] folderFields(U folder);
	public abstract int addOrUpdate(String notes, String previousName, String userName, String password, String sizeSpec,
			String alias, int priority, String path, String applicationId, boolean standalone, boolean remote, int maxAgeDays);
	protected abstract void setActive(U folder, boolean active);
	/** The fields of the shared folder's record: key, path, the four flags of its constructor, its own record. */
	protected abstract Object[] itemFields(S item);
	protected abstract S newItem(String key, String path, boolean a, boolean b, boolean c, boolean d, String record);
	/** The fields of the grant's record, after the user's name; {@link #loadGrant} reads them back. */
	protected abstract Object[] grantFields(G grant);
	protected abstract void loadGrant(U folder, Tokenizer record);
	/** Recomputes the size of the shared folder (in a thread of its own when inThread is set). */
	protected abstract void refreshItem(S item, boolean inThread);
	/** Counts the user's usage again (in a thread of its own when inThread is set). */
	protected abstract void refreshFolder(U folder, boolean inThread);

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

	/** Recomputes the size of the shared folder of that key. */
	public void refresh(String key, boolean inThread) {
		S item = item(key);
		if (item != null) refreshItem(item, inThread);
	}

	/** Counts every user's usage again (each in a thread of its own when inThread is set), as a changed quota asks. */
	protected synchronized void refreshFolders(boolean inThread) {
		for (U folder : folders) refreshFolder(folder, inThread);
	}

	private File getDataFile() {
		return new File(ServerConfig.getInstance().getHomeWithSeparator(), dataName);
	}

	/** Loads the shared folders, users and grants of the data file, when there is one (getInstance, once). */
	protected void load() {
		File dataFile = getDataFile();
		if (!dataFile.exists()) return;
		try {
			PropertiesReader pr = new PropertiesReader(dataFile);
			for (String record : pr.readList(ITEMS_SECTION, RECORD)) {
				Tokenizer tk = new Tokenizer(record, '|', true);
				items.add(newItem(tk.getToken(0), tk.getToken(1), Boolean.parseBoolean(tk.getToken(2)), Boolean.parseBoolean(tk.getToken(3)),
						Boolean.parseBoolean(tk.getToken(4)), Boolean.parseBoolean(tk.getToken(5)), tk.getRemainder(6)));
			}
			for (String record : pr.readList(USERS_SECTION, RECORD)) {
				Tokenizer tk = new Tokenizer(record, '|', true);
				int i = addOrUpdate(tk.getToken(1), null, tk.getToken(0), "", tk.getToken(2), tk.getToken(3), tk.getInt(4, 0), tk.getToken(5),
						tk.getToken(6), Boolean.parseBoolean(tk.getToken(7)), Boolean.parseBoolean(tk.getToken(8)), tk.getInt(9, 0));
				if (i >= 0) setActive(folders.get(i), Boolean.parseBoolean(tk.getToken(10)));
			}
			for (String record : pr.readList(GRANTS_SECTION, RECORD)) {
				Tokenizer tk = new Tokenizer(record, '|', true);
				U folder = findFolder(tk.getToken(0));
				if (folder != null) loadGrant(folder, tk);
			}
		} catch (IOException ie) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + ie.getMessage());
		}
	}

	/** Writes the shared folders, users and grants to the data file; false when it cannot be written. */
	public synchronized boolean save() {
		List<String> itemRecords = new ArrayList<String>();
		List<String> userRecords = new ArrayList<String>();
		List<String> grantRecords = new ArrayList<String>();
		for (S item : items) itemRecords.add(record(null, itemFields(item)));
		for (U folder : folders) {
			userRecords.add(record(null, folderFields(folder)));
			for (G grant : grantsOf(folder)) grantRecords.add(record(nameOf(folder), grantFields(grant)));
		}
		PropertiesWriter pw = new PropertiesWriter(DATA_NAME);
		pw.addListElements(ITEMS_SECTION, RECORD, itemRecords);
		pw.addListElements(USERS_SECTION, RECORD, userRecords);
		pw.addListElements(GRANTS_SECTION, RECORD, grantRecords);
		return pw.save(getDataFile());
	}

	/** The fields joined by '|' (a null field as empty), after the first when it is given. */
	private static String record(String first, Object[] fields) {
		StringBuilder sb = new StringBuilder(first == null ? "" : first + '|');
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) sb.append('|');
			if (fields[i] != null) sb.append(fields[i]);
		}
		return sb.toString();
	}
}
