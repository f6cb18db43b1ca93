package com.velronia.wefmanager.cache;

/**
 * State of the archiving of a folder.
 */
public enum ArchiveStatus {
	NONE, DEFERRED, RUNNING, COMPLETED, FAILED
}
