package com.velronia.wefmanager.cache;

import com.velronia.util.BitFlags;

/**
 * The rights a user folder grants on one shared folder entry, kept as permission bits
 * (download 1, upload 2, list 4, share 16, notify 32, manage 64, as {@link CacheFolder#isAccessibleBy}
 * reads them; the other rights take the bits above).
 */
public class FolderGrant {

	private static final int DOWNLOAD = 1;
	private static final int UPLOAD = 2;
	private static final int LIST = 4;
	private static final int SHARE = 16;
	private static final int MANAGE = 64;
	private static final int DELETE = 128;
	private static final int RENAME = 256;
	private static final int MOVE = 512;
	private static final int COPY = 1024;
	private static final int CREATE = 2048;
	private static final int FULL_CONTROL = DOWNLOAD | UPLOAD | LIST | SHARE | 32 | MANAGE | DELETE | RENAME | MOVE | COPY | CREATE;

	private String key;
	private String name;
	private int permissions;

	/** @return the id of the shared folder entry the grant is for */
	public String getKey() { return key; }
	public void setKey(String key) { this.key = key; }
	public String getEntryId() { return key; }
	public String getPath() { return key; }
	public String getPathPrefix() { return key; }
	public String getDirectory() { return key; }

	public void setName(String name) { this.name = name; }

	/** @return the name of the folder the grant belongs to */
	public String getLabel() { return name; }

	public int getPermissions() { return permissions; }
	public void setPermissions(int permissions) { this.permissions = permissions; }

	/** @return true when the grant gives any right at all */
	public boolean isAllowed() { return permissions != 0; }

	private void set(int bits, boolean value) {
		permissions = value ? BitFlags.setFlags(permissions, bits) : BitFlags.clearFlags(permissions, bits);
	}

	private boolean has(int bits) {
		return BitFlags.hasAllFlagsInt(permissions, bits);
	}

	public void setAllowRead(boolean value) { set(DOWNLOAD, value); }
	public void setAllowList(boolean value) { set(LIST, value); }
	public void setAllowUpload(boolean value) { set(UPLOAD, value); }
	public void setAllowShare(boolean value) { set(SHARE, value); }
	public void setAllowDelete(boolean value) { set(DELETE, value); }
	public void setAllowRename(boolean value) { set(RENAME, value); }
	public void setAllowMove(boolean value) { set(MOVE, value); }
	public void setAllowCopy(boolean value) { set(COPY, value); }

	/*
	 * The rights as CacheFolder's grant table shows them, in the column order of
	 * CacheFolder.applyRule (read, list, delete, rename, move, copy, share, upload).
	 */
	public boolean isEnabled() { return has(DOWNLOAD); }
	public boolean isRecursive() { return has(LIST); }
	public boolean isReadOnly() { return has(DELETE); }
	public boolean isPending() { return has(RENAME); }
	public boolean isCached() { return has(MOVE); }
	public boolean isSelectedFlag() { return has(COPY); }
	public boolean isFlagged() { return has(SHARE); }
	public boolean isEnabledFlag() { return has(UPLOAD); }

	public boolean isReadAllowed() { return has(DOWNLOAD); }
	public void setReadAllowed(boolean value) { set(DOWNLOAD, value); }
	public boolean isDownloadAllowed() { return has(DOWNLOAD); }
	public void setDownloadAllowed(boolean value) { set(DOWNLOAD, value); }
	public boolean isUploadAllowed() { return has(UPLOAD); }
	public void setUploadAllowed(boolean value) { set(UPLOAD, value); }
	public boolean isManageAllowed() { return has(MANAGE); }
	public void setManageAllowed(boolean value) { set(MANAGE, value); }
	public boolean isDeleteAllowed() { return has(DELETE); }
	public void setDeleteAllowed(boolean value) { set(DELETE, value); }
	public boolean isRenameAllowed() { return has(RENAME); }
	public void setRenameAllowed(boolean value) { set(RENAME, value); }
	public boolean isCreateAllowed() { return has(CREATE); }
	public void setCreateAllowed(boolean value) { set(CREATE, value); }
	public boolean isFullControl() { return has(FULL_CONTROL); }
	public void setFullControl(boolean value) { set(FULL_CONTROL, value); }
}
