package com.velronia.events;

/**
 * The file actions that are audited.
 */
public enum StorageMode {
	DEFAULT,VIEW,READ,WRITE,COPY,PASTE,RENAME,DELETE,PERMISSIONS_UPDATE,EMPTY_ACTION_1,EMPTY_ACTION_2,EMPTY_ACTION_3,EMPTY_ACTION_4;
}
