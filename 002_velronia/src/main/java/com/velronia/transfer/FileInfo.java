package com.velronia.transfer;

/**
 * The server's answer to a file information query: a status (negative on failure),
 * the size of the file it holds and when it was last changed.
 */
class FileInfo {
	short status;
	long fileSize;
	long lastModified;
}
