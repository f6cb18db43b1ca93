package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The client side stub for the RPC service.
 */
public interface FileService {
	public void listFiles(String sessionKey, String folderPath, 
			String extension, AsyncCallback<FileDetails[]> callback);	
	
	public void deleteFile(String sessionKey, String path, String fileName, AsyncCallback<Void> callback);
	
	public void uploadFiles(String sessionKey, String folderPath, 
			String[] args, AsyncCallback<String> callback);
	
	public void getSessionToken(String sessionKey,
			AsyncCallback<String> callback);

	/**
	 * Retrieves the URL that allows posting of file(s) back to the Uploader
	 * @param sessionKey The session in which uploader was initialized
	 * @param folderPath The folder where the file(s) will be uploaded to
	 */
	public void getFileUrl(String sessionKey, String folderPath, AsyncCallback<String> callback) ;
	
	/**
	 * Returns true if a file with the same name exists in the given folder.
	 * @param sessionKey
	 * @param folderPath
	 * @param fileName
	 * @param encodingScheme
	 * @param callback
	 */
	public void checkFileExists(String sessionKey, String folderPath, String fileName, String encodingScheme, AsyncCallback<Boolean> callback);
	
	/**
	 * Checks whether an upload operation can be started. This method must be invoked before starting any uploads.
	 * @param debug
	 * @param sessionId is the value of the key for current session.
	 * @param folderPath path of the folder where files will be uploaded into.
	 * @param fileName Name of the file
	 * @param callback
	 */
	public void loadConfig(boolean debug, String sessionId, String folderPath, String fileName, AsyncCallback<ShareOptions> callback);


	public void exchangeRecord(String sessionId, String sqlQuery, JobStatus record,	AsyncCallback<JobStatus> callback);

	/**
	 * Determines whether upload can be started or not.
	 * @param sessionKey
	 * @param folderPath
	 * @param encoding
	 * @param callback
	 */
	public void startUpload(String sessionKey, String folderPath, String[] encoding, AsyncCallback<String> callback);
	
	/**
	 * Determines whether upload can be started or not. This is the same call as <code>startUpload</code>
	 * except that it also takes the overwrite flag.
	 * @param sessionKey
	 * @param folderPath
	 * @param encoding
	 * @param overwrite
	 * @param callback
	 */
	public void startUploadWithOptions(boolean overwrite, String sessionKey, String folderPath, String[] encoding, AsyncCallback<String> callback);
	

	public void mergeFiles(String[] fragFileNames,  String sessionKey, String folderPath, String[] encoding, AsyncCallback<String> callback);

	/**
	 * Renames the given source file
	 * @param sessionKey
	 * @param pathToSourceFile Includes fully qualified path with file name
	 * @param desiredName Name (not path) of the new file 
	 * @param callback
	 */
	public void renameFile(String sessionKey, String pathToSourceFile, String desiredName, AsyncCallback<String> callback);

	/**
	 * Returns an array of <code>FileEntry</code> records for the given folder.
	 * @param sessionKey
	 * @param folderPath
	 * @param callback
	 */
	public void listEntries(String sessionKey, String folderPath, AsyncCallback<FileEntry[]> callback);

	public void processFiles(String sessionKey, String folderPath, String option, String[] fileNames, AsyncCallback<String> callback);

	/**
	 * Returns the root specific information about the web-application
	 * @param callback
	 */
	public void getServerInfo(AsyncCallback<ServerInfo2> callback);

	public void processFile(String sessionKey, String folderPath, String fileName, AsyncCallback<String> callback);
	
	/**
	 * Copies a file into the given folder.
	 * @param sessionKey
	 * @param folderPath Destination folder of the copy operation
	 * @param newName New name of the file
	 * @param pathToSourceFile this is file to copy
	 * @param callback
	 */
	public void copyFile(String sessionKey, String folderPath, String newName, String pathToSourceFile, AsyncCallback<String> callback);
	
	/**
	 * Returns the folder related details about the given folder (path)
	 * @param sessionKey
	 * @param folderPath path of the folder
	 * @param callback
	 */
	public void getFolderInfo(String sessionKey, String folderPath, String optionsAsCss, AsyncCallback<ClientSettings> callback);
	
	/**
	 * 
	 * @param sessionKey
	 * @param filePath The file to open/download
	 * @param targetPath The folder where the file must be downloaded to
	 * @param list A comma seprated list of files to download
	 * @param callback
	 */
	public void compressFiles(String sessionKey, String filePath, String targetPath, String list, AsyncCallback<String> callback);
	
	/**
	 * Initializes the upload of a file. The details of the upload and its customization is done 
	 * via the parameters of this call. 
	 * @param sessionKey Session ID
	 * @param folderPath Target folder path
	 * @param allHandlers
	 * @param overwrite
	 * @param maxHeight
	 * @param showAddButton
	 * @param styleName the name of the style to use for upload dialog.
	 * @param listTitle
	 * @param minSizeMessage The message to display when the selected file is outside the permitted size range.
	 * @param successMessage
	 * @param buttonHint
	 * @param fileChangedHint
	 * @param showDropZone
	 * @param callback
	 */
	public void uploadWithOptions(String sessionKey, String folderPath, String[] allHandlers, 
			boolean overwrite, int maxHeight, boolean showAddButton, String styleName, String listTitle, String minSizeMessage, 
			String successMessage, String buttonHint, String fileChangedHint, boolean showDropZone, 
			AsyncCallback<String> callback);
	/**
	 * Returns the current status of an upload.
	 * @param sessionKey Key of the current session with the server
	 * @param folderPath Folder should the file be saved in
	 * @param phase1FileId Same as fId but typically obtained from Phase I of the upload
	 * @param fId fileId that the caller wants to use.
	 * @param contentLength
	 * @param startTime When upload started
	 * @param callback
	 */
	void getUploadStatus(String sessionKey, String folderPath, String phase1FileId, String fId, long contentLength, long startTime, AsyncCallback<UploadStatus> callback);
/**
 * Reads a chunk from a file
 * @param byteStarts Offset where to start the readig
 * @param lengthToRead Number of bytes to read
 * @param callback
 */
	public void readFileChunk(String byteStarts, int lengthToRead, AsyncCallback<String> callback);
	public void getFileInfo(String sessionKey, String folderPath, String name, boolean showPathInDetails, AsyncCallback<FileMetadata> callback);
	
	/**
	 * Returns the list of folder permissions.
	 * @param callback
	 */
	public void listPermissions(AsyncCallback<FilePermission[]> callback);

	/**
	 * Gets different limits associated with selection, uploads, etc. Returns them as
	 * attributes of the returned object
	 * @param sessionKey
	 * @param callback
	 */
	public void getLimits(String sessionKey, AsyncCallback<SelectionInfo> callback); 
	
	/**
	 * Same as <code>uploadWithOptions</code> but returns a <code>FileInfo</code>.
	 */
	public void uploadAndGetResult(String sessionKey, String folderPath, String[] allHandlers, 
			boolean overwrite, int maxHeight, boolean showAddButton, String styleName, String listTitle, String minSizeMessage, 
			String successMessage, String buttonHint, String fileChangedHint, boolean showDropZone, 
			AsyncCallback<FileInfo> callback);

	/**
	 * Returns app specific values for the upload settings.
	 * @param callback
	 */
	public void getUploadSettings(AsyncCallback<UploadSettings> callback);
}
