/*
 * Synchronous GWT RPC contract for the file manager servlet. The client calls it through a
 * generated async proxy, so every argument and return type must be GWT-serializable. That is why
 * this package holds plain Serializable holders such as FileInfo, DirectoryListing and
 * OperationResult. Many calls take a session id string. Those that declare ClientException report
 * server-side failures through it, and it reaches the async callback's failure path.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * Binds the service to the servlet path fileman, relative to the GWT module base URL, so the
 * server must map its implementation there.
 */
@RemoteServiceRelativePath("fileman")
public interface FileManagerService extends RemoteService
{
	MenuConfig login (String userName, String password, String domain) throws ClientException;
	SessionConfig getSessionConfig ();
	UploadConfig getServerInfo () ;
	String archiveFiles(String sessionId, String sourcePath, String targetPath, String[] entries) throws ClientException ;
	FileFlags[] listRoots ()throws ClientException;
	void moveEntry (String sessionId, String sourcePath, String targetName)throws ClientException ;
	String createDirectory (String sessionId, String name)throws ClientException ;
	String exportList (boolean includeLinks, String sessionId, String path, String[] names )throws ClientException;
	String joinPaths(String[] parentPath, String childPath, String result, String[] extra);
    String getDownloadUrl (String sessionId, String path, String[] names )throws ClientException;
    /**
     * Unlike listDirectory, this takes no session id and pages by a marker string, sort column,
     * sort order and page size. The DirectoryListing it returns has nextToken and totalCount
     * fields for that paging state.
     */
    DirectoryListing listPagedDirectory (String dirPath, String marker,  String sortColumn, String sortOrder, long pageSize, long persistId)throws ClientException ;
    FileItem[] listDirectory (String sessionId, String path, String requestKey) throws ClientException;
    FileInfo getFileInfo (String sessionId, String basePath, String relativePath, boolean isDir) throws ClientException;
    String getFileProperty (String sessionId, String path, String name, String string) throws ClientException;
    String getFileOwner (String sessionId, String path, String name) throws ClientException;
    /**
     * Takes and returns an UploadResult, the same type whose TaskStatus entries ItemListDialog
     * lists and marks.
     */
    UploadResult saveEntry (String sessionId, String path, UploadResult upload) throws ClientException;
	ActionPolicy getPermissions (boolean recursive, String sessionId, String folderPath, String entryName) throws ClientException;
	/**
	 * Takes the same search parameters as searchFiles but returns a String and declares
	 * ClientException, while searchFiles returns a FileEntry and declares no checked exception.
	 */
	String startSearch(String sessionId, String path, String[] extensions, boolean resursive, int maxFiles, boolean ignoreCase, String name, String contents, String owners, String fromDate, String toDate, String fromSize, boolean incArchive ) throws ClientException;
	String getMimeType (String fileName)throws ClientException;
    Boolean renameEntry (String sessionId, String path, String oldName, String newName) throws ClientException;
    /**
     * Takes no session id and declares no checked exception, so server errors must come back
     * inside the OperationResult or surface as a generic RPC failure.
     */
    OperationResult runCommand(String cmd);
	FileEntry searchFiles(String sessionId, String path, String[] criteria, boolean recursive, int maxFiles, boolean ignoreCase, String name, String contents, String owners, String fromDate, String toDate, String fromSize, boolean incArchive);
	String readFileText (String sessionId, String path, String fileName, String charset ) throws ClientException;
	String readPreview (String fullPath, int permissions ) throws ClientException;
	String getLinkUrl (String sessionId, String path, String name) throws ClientException;
	SortableEntry[] searchEntries (String sessionId, String searchKey) throws ClientException;
	String executeCommand (String sessionId, String path, String[] params  ) throws ClientException;

}
