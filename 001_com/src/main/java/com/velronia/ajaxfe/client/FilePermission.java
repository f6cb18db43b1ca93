/*
 * Represents the permissions that one name holds on one path, as a bit mask of seven flags. Each
 * canX method tests a single bit, and hasPermission tests any combination of bits. One constructor
 * builds the mask from two booleans and the other takes a ready integer.
 */
package com.velronia.ajaxfe.client;

import java.io.Serializable;

/**
 * Permissions granted on a path
 *
 */
@SuppressWarnings("serial")
public  class FilePermission implements Serializable {
	private String name, path;
	private int permissions;
	/**
	 * Each flag is a separate power of two from 1 through 0x40, so the flags can be OR-ed together
	 * without collision.
	 */
	public static final int PERM_READ = 1;
	public static final int PERM_WRITE = 2;
	public static final int PERM_DELETE = 4;
	public static final int PERM_RENAME = 8;
	public static final int PERM_MOVE = 0x10;
	public static final int PERM_SHARE = 0x20;
	public static final int PERM_ADMIN = 0x40;
	
	public boolean canRead() {
		if ( (permissions & PERM_READ) == PERM_READ)
			return true;
		return false;
	}


	public boolean canAdmin() {
		if ( (permissions & PERM_ADMIN) == PERM_ADMIN)
			return true;
		return false;
	}

	public void setName(String value) {
		this.name = value;
	}

	public boolean canRename() {
		if ( (permissions & PERM_RENAME) == PERM_RENAME)
			return true;
		return false;
	}

	public String getPath() {
		return path;
	}


	public void setPath(String value) {
		this.path = value;
	}


	public boolean hasPermission(int value) {
		// Returns true only when every bit of value is set. With permissions 3 (read and write),
		// asking for 5 (read and delete) gives 3 & 5 = 1, which is not 5, so the result is false.
		// A value of 0 always returns true.
		if ( (permissions & value) == value)
			return true;
		return false;
	}


	public static int getAllPermissions() {
		// Evaluates to 0x7F, that is 127.
		return PERM_ADMIN | PERM_SHARE | PERM_MOVE | PERM_RENAME | PERM_DELETE | PERM_WRITE | PERM_READ;
	}


	public boolean canMove() {
		if ( (permissions & PERM_MOVE) == PERM_MOVE)
			return true;
		return false;
	}

	public boolean canWrite() {
		if ( (permissions & PERM_WRITE) == PERM_WRITE)
			return true;
		return false;
	}

	public boolean canShare() {
		if ( (permissions & PERM_SHARE) == PERM_SHARE)
			return true;
		return false;
	}


	public String getName() {
		return name;
	}


	public FilePermission() {
	}

	public boolean canDelete() {
		if ( (permissions & PERM_DELETE) == PERM_DELETE)
			return true;
		return false;
	}
	
	public FilePermission(String name, String path, boolean canReadFiles, boolean canListFiles) {
		this.name = name; this.path = path;
		if (canReadFiles) 
			permissions |= PERM_READ;
		if (canListFiles) 
			permissions |= PERM_READ; // listing needs no more than read
	}
	
	public FilePermission(String name, String path, int permissions) {
		this.name = name; this.path = path;
		this.permissions = permissions;
	}

}
