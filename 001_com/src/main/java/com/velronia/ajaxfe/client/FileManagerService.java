/*
 * Declares the remote calls the client can make through GWT RPC, and the annotation binds them to
 * the servlet path "fileman" relative to the module base URL. The client reaches these calls
 * through the asynchronous counterpart that GWT RPC pairs with each RemoteService, so every
 * argument and return type here, such as FilePermission, FileEntry, JobStatus and FileInfo, must
 * be GWT-serializable.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The client side stub for the RPC service.
 */
@RemoteServiceRelativePath("fileman")
public interface FileManagerService extends RemoteService {
	FilePermission[] getDrives() throws UploadException;


	Boolean canRename(String folder, String name, String newName, String file) throws UploadException;

	void setPermissions(String folder, String name, String detail) throws UploadException;


	String getFileHash(String folder, String name, String file) throws UploadException;


	/**
	 * This is one of five methods, together with getFileInfo, getRoots, getUserSettings and
	 * runSearch, that declare no checked exception, so these five cannot hand an UploadException
	 * to the caller.
	 */
	String buildPath(String[] parts, String folder, String file, String[] names);


	String createFolder(String folder, String name) throws UploadException;


	FileEntry[] listVersions(String folder, String file) throws UploadException;


	/**
	 * This method is overloaded with the four-argument searchFiles below. RPC tells the two apart
	 * by their parameter types, so the argument list a caller picks decides which server method
	 * runs and whether a String or a FileMetadata comes back.
	 */
	String searchFiles(String folder, String name, String[] options, boolean includeFolders, int flags, boolean xDate,
			String fromDate, String toDate, String pattern, String extension, String sortBy, String order, String size, boolean recursive) throws UploadException;


	String deleteFiles(boolean wildcard, String folder, String name, String[] detail) throws UploadException;


	ShareOptions findFiles(boolean includeFolders, String folder, String name, String type) throws UploadException;


	FileMetadata searchFiles(String path, String folder, String name, boolean wildcard) throws UploadException;


	String readChunk(String folder, int index) throws UploadException;


	SelectionInfo getFileInfo(String name);


	UploadSettings getRoots();


	String renameFile(String folder, String name, String file) throws UploadException;


	String createArchive(String folder, String name, String detail, String[] extra) throws UploadException;


	String copyFile(String folder, String name, String detail, String extra) throws UploadException;


	String deleteEntries(String folder, String name, String[] entries) throws UploadException;


	String lookupFiles(String folder, String name, String[] options) throws UploadException;


	String moveFile(String folder, String name, String detail, String extra) throws UploadException;


	UploadStatus searchByDate(String folder, String name, String detail, String extra, long from, long to) throws UploadException;


	ServerInfo2 getUserSettings();


	String getParentPath(String folder) throws UploadException;


	/**
	 * Takes a JobStatus and returns one; across RPC the argument is serialized, so changes the
	 * server makes reach the client only through the returned object.
	 */
	JobStatus saveFile(String folder, String name, JobStatus results) throws UploadException;


	/**
	 * Takes fourteen positional arguments, most of them Strings, so two swapped Strings still
	 * compile; callers must keep the declared order.
	 */
	FileInfo runSearch(String folder, String name, String[] options, boolean multiple, int flags, boolean canUpload, String detail, String extra, String message, String title, String color, String link, String size, boolean required);


	FileDetails[] listDirectory(String folder, String name, String detail) throws UploadException;


	ClientSettings getFileStats(String folder, String name, String detail) throws UploadException;

}
