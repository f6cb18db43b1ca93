package com.velronia.audit;

/**
 * The kinds of file and session actions that are audited.
 */
public enum FileOperation {
	ARCHIVE, COPY, CREATE, CREATE_FOLDER, DELETE, LOGIN, LOGOUT, MOVE, PASTE, PUBLIC_UPLOAD, READ, REMOVE, RENAME, SHARE, UPDATE, UPLOAD, VIEW, WRITE
}
