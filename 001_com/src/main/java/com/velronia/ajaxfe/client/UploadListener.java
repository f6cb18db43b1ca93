package com.velronia.ajaxfe.client;

/**
 * A special listener that indicates the status of its
 * upload progress.
 *
 */
public interface UploadListener {
	/**
	 * Called by the upload box when a file that is part of the
	 * current upload has successfully loaded. 
	 * @param fileName
	 * @param sqlQueryColumValue
	 */
	public void onFileDone(String fileName, String sqlQueryColumValue);

	/**
	 * Called by the upload box when an error happens during
	 * upload operations.
	 * @param fileName
	 * @param code The error code
	 * @param message descriptive message of what went wrong
	 */
	public void onFileError(String fileName, int code, String message);

	void onUpload( boolean allowFolders, int maxConn, boolean b, String acceptTypes, String dropHint, String helpText, String sessionId, String serverUrl, String serverPath, boolean debug );
}
