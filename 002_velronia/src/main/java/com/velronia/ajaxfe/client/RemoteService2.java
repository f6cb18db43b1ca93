/*
 * Declares remote operations in GWT's asynchronous RPC shape: each method returns void and later
 * delivers its result to the AsyncCallback given as its last parameter, typed by what the call
 * yields, with Void for deleteItem, where only completion or failure is reported. Most calls take
 * a session id, while getSettings, getUserInfo, listServers, login, changePassword, connect,
 * getConfig and openSession take none.
 */
package com.velronia.ajaxfe.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface RemoteService2
{
	/**
	 * Thirteen data parameters come before the callback, and many are Strings, so a swapped
	 * argument still compiles; callers must keep this exact order.
	 */
	public void createItem(String sessionId, String path, String[] filenames, boolean overwrite, int overwriteLimit, boolean add, String folderspace, String zipfile, String comments, String username, String uncompress, String aliaspath, boolean distributing, 
		AsyncCallback<String> callback);
	/**
	 * Unlike most calls, sessionId is the second parameter here, after the file names.
	 */
	public void copyItems(String[] filenames, String sessionId, String srcFolderspace, String[] destination, AsyncCallback<String> callback);
	public void createFolder(String sessionId, String path, String folderName, String folderDescription, AsyncCallback<String> callback);
	public void getItemInfo(String sessionId, String path, String[] filenames, boolean previous, int lines, boolean tail, String pagefile, String pageops, String charset, String sortcolumn, String sortdir, String shortnames, boolean visual, AsyncCallback<FileEntry> callback);
	public void getSettings(AsyncCallback<SessionConfig> callback);
	public void addItems(String sessionId, String targetFolderspace, String[] filename, AsyncCallback<String> callback);
	public void listFolders(String sessionId, String path, AsyncCallback<SortableEntry[]> callback);
	public void listItems(String sessionId, String path, String filter, AsyncCallback<FileItem[]>callback);
	public void moveItem(String sessionId, String folder, String filename, String[] destinations, AsyncCallback<String> message);
	public void deleteItem(String sessionId, String path, String filename, AsyncCallback<Void> message);
	public void runCommand(String sessionId, String command, String[] arguments, AsyncCallback<String> callback);
	public void getContent(String sessionId, String filename, AsyncCallback<String> message);
	public void getPage(String sessionId, int page, AsyncCallback<String> message);
	public void renameItem(String sessionId, String folderspace, String sourcename, String targetname, AsyncCallback<String> message);
	/**
	 * sessionId comes second here, after the boolean flag.
	 */
	public void sendMessage(boolean emulateBrowser, String sessionId, String folderspace, String[] filenames, AsyncCallback<String> message);

	public void searchItems(String sessionId, String folder, String criteria, String errMsg, long customVal, long sizeThreshold, AsyncCallback<DirectoryListing> callback);
	public void updateItem(String sessionId, String filename, UploadResult result, AsyncCallback<UploadResult> callback);
	public void checkExists(String sessionId, String path, String filename, String filespaceType, AsyncCallback<Boolean> message);

	public void getUserInfo(AsyncCallback<UploadSettings> callback);
	public void listServers(AsyncCallback<FileFlags[]> message);
	public void login(String username, String password, String domain, AsyncCallback<String> message);
	public void changePassword(String username, String oldPassword, String newPassword, AsyncCallback<String> message);
	public void connect(boolean insecure, String host, String username, String password, AsyncCallback<ShareOptions> message);
	public void getConfig(String type, AsyncCallback<OperationResult> message);
	/**
	 * Takes a host and credentials instead of a session id and reports back a FileInfo.
	 */
	public void openSession(String host, String username, String encryptedPassword, boolean insecure, AsyncCallback<FileInfo> callback);
	public void ping(String sessionId, AsyncCallback<String> callback);
	public void getStatus(String sessionId, String folderspace, String optype, AsyncCallback<ClientSettings> callback);
}
