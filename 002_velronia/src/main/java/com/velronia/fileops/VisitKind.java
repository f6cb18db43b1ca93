package com.velronia.fileops;

/**
 * What happened to a path a DirectoryWatcher reports.
 */
public enum VisitKind {
	NONE, CREATED, DELETED, MODIFIED
}
