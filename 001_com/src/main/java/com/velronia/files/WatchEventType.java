package com.velronia.files;

/**
 * What happened to a path a DirectoryWatcher reports.
 */
public enum WatchEventType {
	OTHER, CREATED, DELETED, MODIFIED
}
