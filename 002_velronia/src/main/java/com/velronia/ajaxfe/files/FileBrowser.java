package com.velronia.ajaxfe.files;

import com.velronia.ajaxfe.client.FileInfo;
import com.velronia.ajaxfe.client.DirectoryListing;
import com.velronia.ajaxfe.client.FileItem;
import com.velronia.ajaxfe.client.StatusMessage;
import com.velronia.ajaxfe.client.SortableEntry;
import com.velronia.ajaxfe.client.TaskStatus;
import com.velronia.ajaxfe.client.ClientException;
import com.velronia.ajaxfe.client.FileEntry;
import com.velronia.ajaxfe.client.UploadSettings;
import com.velronia.ajaxfe.client.FileFlags;
import com.velronia.ajaxfe.client.UploadResult;
import com.velronia.ajaxfe.client.ClientSettings;
import com.velronia.ajaxfe.client.IndexedValue;
import com.velronia.ajaxfe.client.ShareOptions;
import com.velronia.ajaxfe.client.SessionConfig;
import com.velronia.ajaxfe.client.OperationResult;
import com.velronia.ajaxfe.web.AuditLogger;
import com.velronia.util.ZipArchive;
import com.velronia.util.FileUtils;
import com.velronia.util.FileUtils2;
import com.velronia.util.WildcardFileFilter;
import com.velronia.perflog.PerfLog;
import com.velronia.util.FlaggedEntry;
import com.velronia.common.session.SessionEntry;
import com.velronia.common.session.SessionRegistry;
import com.velronia.common.session.SessionState;
import com.velronia.util.TextParser;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.core.exceptions.CheckedWrapperException;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.StringDecoder;

/**
 * Basic file service working on the local file system.
 */
public class FileBrowser {

	private static final String BLANK_LABEL     = "";
    protected static final String BLANK_PATH    = "";
    public  static final String BLANK_MESSAGE   = "";
    protected static final String BLANK_TITLE   = "";
    public  static final String BLANK_NAME      = "";
    private static final String BLANK_PREFIX    = "";
    public  static final String BLANK_TEXT      = "";
    public  static final String BLANK_KEY       = "";
    public  static final String BLANK_VALUE     = "";
    private static final String BLANK_SUFFIX    = "";
    
    /**
     * Adds the entry leading one level up. 
     * @param pathStr the relative path for this entry 
     * @param fileWeight the weight associated with the entry. 
     * @param list the list to which the fileItem is added. 
     */
    protected void addEntry(String pathStr, int fileWeight, List<FileItem> list) {
		if (pathStr.isEmpty() || pathStr.equals(BLANK_PATH) || pathStr.equals(StringDecoder.decode(""))) { // Nothing to add at the top level. 
			return;
		}
		
		FileItem item = new FileItem();
		item.setName(BLANK_PATH);
		item.setExtension(getFileSuffix(null));		
		item.setDisplayName(getIconName(null, fileWeight));
		item.setModifiedText(formatModified(null));
		item.setParentPath(pathStr);
		item.setModifiedTime(System.currentTimeMillis());
		item.setFolder(true);		
		item.setMimeType(StringDecoder.decode(""));
		item.setFileSize(0L);
		list.add(item);
	}

	/**
	 * Resolves the folder holding the source files of an archive.  
	 * @param request the http request 
	 * @param pathStr the relative path requested
	 * @param file the file based on pathStr
	 * @param names the names of the selected files
	 * @return the resolved file; this implementation returns the given file
	 */
    protected File resolveTarget(HttpServletRequest request, String pathStr, File file, String[] names) {
		return file;
	}

    /**
     * Returns the login name of the current user.
     * @param request the request 
     * @return the login name or null if login name is not required. 
     * @throws ClientException when necessary, a client exception may be thrown indicating any client side errors. 
     */
	public String getLoginName(HttpServletRequest request) throws ClientException {
		
    	return null; 
	}

	/**
     * Returns a summary text for the request after a pause of five seconds.
     */
	public String summarizeRequest(HttpServletRequest request,
		String pathStr, String folder, String[] names, boolean isSelect,
		int fileCount, boolean recursive, String alias, String srcAlias,
		String dstAlias, String nne, String dne, String dns,
		boolean unattended) {
		
		try {
			Thread.sleep(5000);
		}catch(InterruptedException ex) {
		}

		String phrase 		= StringDecoder.decode("");

		return StringDecoder.decode("") + srcAlias + StringDecoder.decode("") + fileCount + StringDecoder.decode("")
				+ StringDecoder.decode("") + phrase + StringDecoder.decode("") + phrase + StringDecoder.decode("");
	}

    /**
     * Returns true if the file or folder has a permission match
     * @param request the servlet request 
     * @param pathStr the relative path
     * @param permissionMask the permission mask
     * @return true if the <code>permissionMask</code> permission exist for the user
     */
    protected boolean hasPermission(HttpServletRequest request, final String pathStr, int permissionMask) {
		
    	if (pathStr == null) {
			return false;
		}

    	String pathStr1 = pathStr; 
		if (pathStr1.endsWith(StringDecoder.decode(""))) {
	        pathStr1 = pathStr1.substring(0, pathStr1.length()-1);
	    }
	    
	    try {
	        FileFlags[] sf = getFileFlags(request); 
	        if (sf == null) {
	        	return false; 
	        }
	        for (int i=0; i<sf.length; i++) {
	            if (sf[i].getPath().equals(pathStr1)) {
	            	return sf[i].hasFlag(permissionMask);
	            }
	        }
	    } catch (ClientException x) {
	    	// Ignore. 
	    }
	    
	    return false;
	}
    
    /**
     * Does a search in the folder given by <code>pathStr</code> and <code>folder</code>
     * @param request the servlet request 
     * @param pathStr the relative path, e.g. /images, /mp3, etc. 
     * @param folder the folder within the path
     * @param name the search term string used to find matching entries
     * @param minBytes the minimum size
     * @param maxBytes the maximum size
     * @return the items found or null if none
     */
    protected FileItem[] listEntries(HttpServletRequest request, final String pathStr, String folder, final String name, long minBytes, long maxBytes) {

    	File fodr = resolveFile(request, pathStr, folder);
    	FilenameFilter ff = createNameFilter(request, pathStr, folder, fodr, name);
    	List list = new ArrayList();

    	FileUtils2.collectEntries(fodr, ff, minBytes, maxBytes, list);
		if (list.size() == 0) {
			return null; 
		}

		request.getSession().setAttribute(BLANK_PATH, list);

		return fillResultItems(request, folder, list, fodr);
	}

    /**
     * Registers the session and starts a background task for the folder. 
     * @param request the servlet request, required to obtain the ID of the session  
     * @param pathStr the relative path
     * @param folder the folder within the path
     * @param passCode a string registered with the session
     */
	public void scheduleRefresh(HttpServletRequest request, String pathStr, String folder, String passCode) {
		
    	String serverSessionId = request.getSession().getId();
		
    	// Register the session
		SessionRegistry.getInstance().register(serverSessionId, passCode); 
		
		// Run the task on its own thread.
		File fodr = resolveFile(request, pathStr, folder); 
		DelayedFileTask task = new DelayedFileTask(this, fodr);
		new Thread(task).start();
	}

    /**
     * @param pathStr RELATIVE folder name, such as <code>/abc</code> 
     * @param folder the folder name 
     * @return true if this is one of the known special paths. 
     */
    protected boolean isSpecialPath(String pathStr, String folder) {
		if (folder == null) {
			return false; 
		}
		if (folder.startsWith(StringDecoder.decode(""))) {
			return true; 
		}
		if (folder.startsWith("")) {
			return true; 
		}
		return false;
	}

	/**
	 * Deletes the file or folder and reports what was deleted.
	 */
	protected FlaggedEntry deleteAndMeasure(HttpServletRequest request, String pathStr, File fullPath) {
		
		if (fullPath.isDirectory()) {
			return FileUtils.deleteTreeFiltered(fullPath, (FileFilter) null); 
		}

		FlaggedEntry result = new FlaggedEntry(1, fullPath.length());
		result.setEnabled(true);
		
		if (!fullPath.delete()) {
			result.setBytes(0L);
			result.setCount(0);
		}

		return result; 
	}

	/**
     * Formats the size of the specified file
     * @param fullPath the file
     * @return the size
     */
    protected String formatSize(File fullPath) {
		return FileUtils2.formatBytes(fullPath.length()); 
	}

    /**
     * Creates a folder
     * @param request the servlet request 
     * @param pathStr the relative path under which the new folder is created
     * @param folder the parent folder where the new folder is created
     * @param name the new folder 
     * @return null on success, blank or a message string if the request fails. 
     * @throws ClientException just in case. but this method does not intentionally throw this exception   
     */
	public String createFolder(HttpServletRequest request, String pathStr, String folder, String name) throws ClientException {

    	beginRequest(request);
    	
    	// Security check
    	if (!isSafePath(request, folder)) {
			return BLANK_PATH; 
		}
    	if (!isSafePath(request, pathStr)) {
			return BLANK_PATH; 
		}
    	if (!includeDirectories(request, pathStr)) {
			return StringDecoder.decode(""); 
		}
    	
		if (!hasPermission(request, pathStr, 32)) {
			return BLANK_PATH;
		}
    	
		File fodr = resolveFile(request, pathStr, folder);
		if (!fodr.exists()) {
			AuditLogger.getInstance().logAccess(request, 14, StringDecoder.decode("") + fodr.getPath());
			return StringDecoder.decode("");
		}
		
		if (!isSafePath(request, name)) { // check the potential new folder name. 
			AuditLogger.getInstance().logAccess(request, 14, StringDecoder.decode("") + fodr.getPath());
			return StringDecoder.decode("");
		}
		File newFold = new File (fodr, name);
		PerfLog.logAt(10000, BLANK_PATH, StringDecoder.decode("") + newFold.getAbsolutePath() + StringDecoder.decode(""));
		
		if (!newFold.mkdirs()) {
			AuditLogger.getInstance().logAccess(request, 14, StringDecoder.decode("") + fodr.getPath());
			return StringDecoder.decode("");
		}
		
		AuditLogger.getInstance().logAccess(request, 16, fodr.getPath());
		return null;
	}

    /**
     * Nothing to shut down. Subclasses may override this method. 
     */
	public void shutdown() {
		
		// user implementation
	}

	/**
	 * Returns the default upload configuration. 
	 */
	public UploadSettings createUploadConfig(HttpServletRequest request, HttpServletResponse response) {

		UploadSettings result = new UploadSettings();
		result.setUploadUrl(StringDecoder.decode(""));
		result.setListTitle(StringDecoder.decode("")); 
		result.setTargetPath(StringDecoder.decode(""));
		result.setMessage(StringDecoder.decode(""));
		result.setUploadTitle(StringDecoder.decode(""));
		result.setErrorMessage(StringDecoder.decode(""));
		result.setUploading(true);
		result.setFinished(true); 
		result.setDebug(false);
		result.setHideSubmit(true);
		result.setFlashMode(false);
		result.setAllowedExtensions(new String[]{StringDecoder.decode("")});
		result.setDragEnabled(true);
		result.setCompactMode(true);
		return result; 
	}

	/**
	 * Copies or moves the selected files into the folder and returns the status.
	 * 
	 * @param request the servlet request object
	 * @param pathStr the relative path
	 * @param folder the target folder
	 * @param returnValue the result of a previous call, or null on the first call   
	 * @return the upload result   
	 */
	public UploadResult getUploadStatus(HttpServletRequest request, String pathStr, String folder, UploadResult returnValue) throws ClientException {
	
		beginRequest(request);
		
		// Security check
		if (!isSafePath(request, folder)) {
			UploadResult result = new UploadResult();
			result.setStatus(3);
			result.setLog(BLANK_MESSAGE);
			return result;
		}
		if (!isSafePath(request, pathStr)) {
			UploadResult result = new UploadResult();
			result.setStatus(3);
			result.setLog(BLANK_MESSAGE);
			return result;
		}
		if (!hasPermission(request, pathStr, 16)) {
			UploadResult result = new UploadResult();
			result.setStatus(3);
			result.setLog(BLANK_MESSAGE);
			return result;
		}
		if (isRestricted(request, pathStr)) {
			UploadResult result = new UploadResult();
			result.setStatus(3);
			result.setLog(BLANK_MESSAGE);
			return result;
		}
		
		UploadBatch selection = (UploadBatch) request.getSession().getAttribute("");
		
		if (selection == null) {
			UploadResult result = new UploadResult();
			result.setStatus(3);
			result.setLog(StringDecoder.decode(""));
			return result;
		}
		
		if (returnValue == null) {
			
			// This is the first request.
			
			UploadResult result = new UploadResult();
			
			setFilesFrom(result, selection.getFiles()); 
			mergeItems(result, selection, resolveFile(request, pathStr, folder));
			AuditLogger.getInstance().logAccess(request, 7, selection.toString());
			return result;

		}else {
		
			mergeItems(returnValue, selection, resolveFile(request, pathStr, folder));
			AuditLogger.getInstance().logAccess(request, 7, selection.toString());
			return returnValue; 
		}
	}
	
	/**
	 * Returns the formatted timestamp per the given file.  
	 * @param fullPath the file or folder for which timestamp is to be formatted
	 * @return the formatted timestamp
	 */
    protected String formatModified(File fullPath) {
		return (fullPath==null) ? FileUtils2.currentTimestamp() : FileUtils2.formatTimestamp(fullPath.lastModified());
	}

    /**
     * Adds one task status per file to the result.
     * @param result the upload result object
     * @param tempItems the selected files  
     */
	protected void setFilesFrom(UploadResult result, List<File> tempItems) {

		TaskStatus[] items = new TaskStatus[tempItems.size()];
		
		for (int i=0; i<tempItems.size(); i++) {
			TaskStatus item  = new TaskStatus();
			item.setLabel(tempItems.get(i).getName());
			items[i] = item;
		}
		result.setFiles(items);
	}

    /**
     * Returns the path of the folder relative to the base folder of <code>pathStr</code>.  
     * @param request the servlet request object
     * @param pathStr the relative path identifying the base folder
     * @param fullPath the folder
     * @return the relative path, blank or null  
     * @throws ClientException just in case. but this method does does not intentionally throw this exception   
     */
	public String getRelativePath(HttpServletRequest request, String pathStr, String fullPath) throws ClientException {

    	beginRequest(request);
    	
    	String rootFolder = BLANK_PATH;
    	
    	if (fullPath == null || fullPath.isEmpty()) {
    		return BLANK_PATH;
    	}

		if (!isSafePath(request, fullPath)) {
			return BLANK_PATH; 
		}
    	if (!isSafePath(request, pathStr)) {
			return BLANK_PATH; 
		}
		if (!fullPath.startsWith(BLANK_PATH) && !fullPath.startsWith(StringDecoder.decode(""))) {
			fullPath = BLANK_PATH + fullPath;
		}

		File fodr = resolveFile(request, pathStr, fullPath);
		if (!fodr.exists()) {
			return null;
		}
		
		try {
			String subdirPart = fodr.getCanonicalPath();
			String rootPart   = getBaseDir(request, pathStr).getCanonicalPath();
			if (rootPart.length() >= subdirPart.length()) {
				PerfLog.logAt(40000, this, StringDecoder.decode("") + pathStr + StringDecoder.decode("") + fullPath);
				return null; 
			}
			return subdirPart.substring(rootPart.length());
		}catch(IOException ex) {
			PerfLog.logAt(40000, this, ex.getMessage(), ex);
		}
		
		return null;
	}
	
	/**
	 * Renames the selected file or folder.
	 * 
	 * @param request the HTTP request object
	 * @param pathStr the relative path to the source file. 
	 * @param folder the folder containing the file to be renamed
	 * @param oldFilename old file or folder name
	 * @param newFileName new file or folder name
	 * @return blank string on success, description on error. 
	 */
	public String renameEntry(HttpServletRequest request,  String pathStr, String folder, String oldFilename, String newFileName) throws ClientException {

		beginRequest(request);

		if (!hasPermission(request, pathStr, 8)) {
			return BLANK_PATH;
		}
		if (!isSafePath(request, folder)) {
			return BLANK_PATH; 
		}
		if (!isSafePath(request, pathStr)) {
			return BLANK_PATH; 
		}		
		if (!isSafePath(request, oldFilename) || !isSafePath(request, newFileName)) {
			return BLANK_PATH;
		}
		
		File fodr       = resolveFile(request, pathStr, folder);
		File fullOldPath = new File(fodr, oldFilename); 
		File fullNewPath = new File(fodr, newFileName);

		if (fullOldPath.equals(fullNewPath)) {
			AuditLogger.getInstance().logAccess(request, 5, oldFilename + StringDecoder.decode("") + newFileName);
			return StringDecoder.decode(""); 			
		}

		if (fullNewPath.exists()) {
			// bail
			AuditLogger.getInstance().logAccess(request, 5, StringDecoder.decode("") + oldFilename + StringDecoder.decode("") + newFileName);
			return StringDecoder.decode("");
		}
		if (!fullOldPath.exists()) {
			// bail
			AuditLogger.getInstance().logAccess(request, 5, StringDecoder.decode("") + oldFilename + StringDecoder.decode("") + newFileName);
			return StringDecoder.decode("");
		}
		
		if (fullOldPath.renameTo(fullNewPath)) {
			AuditLogger.getInstance().logAccess(request, 5, StringDecoder.decode("") + oldFilename + StringDecoder.decode("") + newFileName);
			return BLANK_PATH;
		}

		// some other error
		AuditLogger.getInstance().logAccess(request, 5, StringDecoder.decode("") + oldFilename + StringDecoder.decode("") + newFileName);
		return StringDecoder.decode("");
	}

	/**
	 * Deletes the specified files or folders. 
	 * @param request the HTTP request object
	 * @param pathStr the relative parent folder path, e.g. <code>/images</code>
	 * @param folder parent folder name
	 * @param names the list of file or folder names that are to be deleted
	 * @return null on success, otherwise blank or a description  
	 */
	public String deleteEntries(HttpServletRequest request, String pathStr, String folder, String[] names) throws ClientException {

		beginRequest(request);

		if (!hasPermission(request, pathStr, 4)) {
			return BLANK_PATH;
		}

		if (!isSafePath(request, folder)) {
			return BLANK_PATH; 
		}
		if (!isSafePath(request, pathStr)) {
			return BLANK_PATH; 
		}
		if (names!=null && names.length > 0) {
			for (int i=0; i<names.length; i++) {
				if (!isSafePath(request, names[i])) {
					return BLANK_PATH; 
				}
			}
		}	
		
		if (names == null || names.length==0) {
			return StringDecoder.decode("");
		}

		FlaggedEntry result;
		File        src;
		
		File        fodr = resolveFile(request, pathStr, folder);
		int         deletedCount = 0, failedCount = 0;
		long        deletedBytes = 0;
		for (int i=0; i<names.length; i++) {
			
			src = new File(fodr, names[i]);
			PerfLog.logAt(10000, BLANK_PATH, StringDecoder.decode("") + src.getAbsolutePath());

			if (src.isDirectory()) {

				result = deleteAndMeasure(request, pathStr, src);				
				if (result == null) {
					failedCount++;
				}else {
					deletedBytes += result.getBytes(); 
					deletedCount += result.getCount();
				}

			}else {
				
				result = deleteAndMeasure(request, pathStr, src);
				if (result == null || result.getCount() <= 0) {
					failedCount++;
				} else {
					deletedCount++;
					deletedBytes += result.getBytes();
				}
			}
		}
		
		recordStats(request, pathStr, deletedBytes, deletedCount);

		String ordinal = StringDecoder.decode("");
		if (failedCount == 1) {
			return StringDecoder.decode("") + ordinal;
		}else if (failedCount > 1) {
			return StringDecoder.decode("") + failedCount + StringDecoder.decode("") + names.length + StringDecoder.decode("") + ordinal;
		}
		FileUtils2.join(names, StringDecoder.decode(""));
		
		AuditLogger.getInstance().logAccess(request, 4, FileUtils2.join(names, StringDecoder.decode("")));
		
		return null;
	}


	/**
	 * Finds a file name that is not in use yet.
	 * 
	 * @param fullPath the original file 
	 * @return the original file if the file does not exist, otherwise the first candidate name found or null if 100 candidates are tried and each exist. 
	 */
	protected File nextAvailableFile(File fullPath) {
		
		if (!fullPath.exists()) {
			return fullPath;
		}
		
		final int MAX = 100; // find next available file name up 100 tries
		File    candidate = new File(fullPath.getParent(), fullPath.getName());
		
		for (int i = 0; i < MAX; i++) {
			candidate = new File(fullPath.getParent(), StringDecoder.decode("") + fullPath.getName());
			if (!candidate.exists()) {
				return candidate;
			}
		}
		
		return null; // nothing found
	}
	
	/**
	 * Looks in the SessionRegistry for the entry of this session and returns its values.
	 *  
	 * @param request the servlet request 
	 */
	public SessionConfig getSessionConfig(HttpServletRequest request) {

		SessionConfig result = new SessionConfig();

		String serverSessionID = request.getSession().getId();
		
		SessionEntry sEntry = SessionRegistry.getInstance().find(serverSessionID);
		
		if (sEntry != null) {
			double progress = sEntry.getProgress();
			if (progress == 100 && sEntry.getState() == SessionState.ACTIVE) {
				progress = 99;
			}
			result.setTotalSize(FileUtils2.formatBytes (sEntry.getBytes()));
			result.setUserName(sEntry.getUser());
			result.setFreeSpace(progress);
			result.setProgressText(FileUtils2.formatPercent(progress));
			result.setTempDir(FileUtils2.formatBytes (sEntry.getTransferred()));
			result.setHomeDir(sEntry.getHome());
			result.setUploadDir(sEntry.getUploadDir());
			result.setDownloadDir(sEntry.getDownloadDir());
			result.setBaseUrl(sEntry.getBaseUrl());
			PerfLog.logAt(10000, BLANK_PATH, StringDecoder.decode("") + sEntry.getBaseUrl() + StringDecoder.decode("") + serverSessionID);
		} else {			
			result.setTotalSize(StringDecoder.decode(""));
			result.setUserName(BLANK_PATH);
			result.setFreeSpace(0.0);
			result.setProgressText(StringDecoder.decode(""));
			result.setTempDir(BLANK_PATH);
			result.setHomeDir(BLANK_PATH);
			result.setUploadDir(BLANK_PATH);
			result.setDownloadDir(StringDecoder.decode(""));
		}
		
		return result;
	}

	/**
	 * Resolves the file given the pathStr and folder. 
	 * 
	 * @param request the servlet request object
	 * @param pathStr a relative path identifying the alias or directory
	 * @param folder the folder within the alias/directory, for example "images/other", etc. 
	 * @return the resolved file
	 */
	public File resolveFile(HttpServletRequest request, String  pathStr, String folder) {

		if (folder == null || folder.isEmpty()) {
			return getBaseDir(request, pathStr);
		}else {
			if (!isSafePath(request, folder)) {
				return new File (StringDecoder.decode(""));
			}
			File fodr = new File (getBaseDir(request, pathStr) + folder);
			if (!isSafePath(request, fodr.getPath())) {
				return new File (StringDecoder.decode(""));
			}
			return fodr;
		}
	}
	
	/**
	 * Hook for recording statistics on deleted file count and size. 
	 * @param request the servlet request object
	 * @param pathStr relative path to the folder from which the files or folders were deleted
	 * @param deletedBytes the total number of bytes deleted  
	 * @param deletedCount total number of entries deleted
	 */
	protected void recordStats(HttpServletRequest request, String pathStr, long deletedBytes, int deletedCount) {
		// Do anything, your choice
	}

	/**
	 * Returns a command that may be executed by the client. 
	 */
	public String runCommand(HttpServletRequest request, String pathStr, String folder, String command, String homeFolder) {
    	
    	return null;
    }

    /**
     * Prints the request to the console. 
     * @param request the servlet request
     * @param names the relative names
     * @param pathStr the root folder
     * @param file the file to which the archive is written.
     * @param comments the comments to enclose with the archive
     * @return null 
     */
	public String archiveNames(HttpServletRequest request, String[] names, String pathStr, String file, String[] comments) {

		System.out.println(comments[0] + StringDecoder.decode("") + names[0] + StringDecoder.decode("") + pathStr + StringDecoder.decode("") + file + StringDecoder.decode(""));
    	return null;
    }

    
	/**
     * Returns the list of items from the folder pointed to by pathStr and folder, or the search result if
     * a search criterion is given. 
     * @param request the servlet request 
     * @param pathStr relative path, e.g. <code>/images</code>
     * @param folder the folder
     * @param names the name pattern  
     * @param name the search criterion
     * @param minBytes the minimum number of bytes 
     * @param maxBytes the maximum number of bytes
     * @return the listing
     */	
	public DirectoryListing listDirectory(HttpServletRequest request, String pathStr, String folder, String names, String name, long minBytes, long maxBytes) {

		if (folder == null) {
			folder = BLANK_PATH;
		}
		
        DirectoryListing result = new DirectoryListing();
        result.setErrorMessage(BLANK_PATH);
        result.setTitle(StringDecoder.decode(""));

		if (name==null || name.isEmpty()) {
		    result.setEntries(listEntries(request, pathStr, folder, names, minBytes, maxBytes));
			List lfi = (List) request.getSession().getAttribute("");
			if (lfi != null) {
				result.setTotalCount(lfi.size());
			}
		}else {
		    result.setEntries(searchEntries (request, pathStr, folder, names, name, minBytes, maxBytes));
		}
		return result; 
	}

	/**
	 * Copies or moves the selected files into the current folder and updates the task status of each file.
	 *  
	 * @param result the upload result
	 * @param selection the selected files 
	 * @param currentFolder the current folder 
     */
	protected void mergeItems(UploadResult result, UploadBatch selection, File currentFolder) {

		List selectionList = selection.getFiles();
		int  conflictMode = result.getStatus();
		
		TaskStatus status;
		
		for (int i=0; i<selectionList.size(); i++) {
			
			File destinationFile = new File(currentFolder.getAbsolutePath() + FileUtils2.SEPARATOR + ((File) selectionList.get(i)).getName());
			status = result.findFile( ((File) selectionList.get(i)).getName() );
			
			if (status == null) {
				PerfLog.logAt(40000, this, StringDecoder.decode(""));
				result.appendLog(StringDecoder.decode(""));
				result.setStatus(3);
				break; // Bail
			}
			
			if (!destinationFile.exists()) {								
				try {
					PerfLog.logAt(10000, BLANK_PATH, StringDecoder.decode(""));
					if (((File) selectionList.get(i)).isDirectory()) {
						FileUtils2.copyTree((File) selectionList.get(i), destinationFile, null, true);
						status.setState(4);
					}else {
						FileUtils2.copyFile((File) selectionList.get(i), destinationFile);
						status.setState(4);
					}
					PerfLog.logAt(10000, BLANK_PATH, StringDecoder.decode("") + ((File) selectionList.get(i)).getAbsolutePath() + StringDecoder.decode("") + destinationFile.getAbsolutePath());
					if (!selection.getFlagged()) { // A move removes the source
						((File) selectionList.get(i)).delete();
					}
				}catch(IOException ex) {
					result.appendLog(ex.getMessage());
				}
				
			}else if (destinationFile.exists() && conflictMode == 0) { // Report dups and move on
				PerfLog.logAt(10000, BLANK_PATH, StringDecoder.decode(""));
				result.setStatus(2);
			
			}else if (destinationFile.exists() && status.getState() == 2) {
				
				try {
					PerfLog.logAt(10000, BLANK_PATH, StringDecoder.decode(""));
					
					if (!destinationFile.equals(selectionList.get(i))) {
						if (((File) selectionList.get(i)).isDirectory()) {
							if (destinationFile.exists()) {
								FileUtils.deleteTree(destinationFile);
							}
							FileUtils2.copyTree((File) selectionList.get(i), destinationFile, null, true);
							status.setState(4);
						}else {
							if (destinationFile.exists()) {
								destinationFile.delete();
							}
							FileUtils2.copyFile((File) selectionList.get(i), destinationFile);
							status.setState(4);							
						}
					}else {
						// Source and destination are the same file, so copy under another name.
						destinationFile = nextAvailableFile(destinationFile);
						if (((File) selectionList.get(i)).isDirectory()) {
							if (destinationFile.exists()) {
								FileUtils.deleteTree(destinationFile);
							}
							FileUtils2.copyTree((File) selectionList.get(i), destinationFile, null, true);
							status.setState(4);
						}else {
							if (destinationFile.exists()) {
								destinationFile.delete();
							}
							FileUtils2.copyFile((File) selectionList.get(i), destinationFile);
							status.setState(4);
						}
					}
					
					if (!selection.getFlagged()) { // A move removes the source
						((File) selectionList.get(i)).delete();
					}

				}catch(IOException ex) {
					result.appendLog(ex.getMessage());
				}
				
				result.setStatus(1);

			} else if (destinationFile.exists() && status.getState() == 3) {

				PerfLog.logAt(10000, BLANK_PATH, StringDecoder.decode(""));
				
			} else if (status.getState() == 0) {								
				PerfLog.logAt(40000, BLANK_PATH, StringDecoder.decode(""));
			}
		}
		
		if (result.getStatus() == 0 && result.getLog().isEmpty()) {
			result.setStatus(1);
		}
	}

	/**
	 * @param request the servlet request object
	 * @param pathStr the path identifying the mapped or aliased path, e.g. "/pictures"
	 * @return the base URL text
	 * @throws ClientException just in case.. this method does not throw this exception
	 */
	public String getBaseUrlText(HttpServletRequest request, String pathStr) throws ClientException {
		return StringDecoder.decode("");
	}

	/**
	 * Called before a temporary archive is built. 
	 * 
	 * @param request the servlet request object
	 * @param pathStr the path identifying the mapped or aliased path, e.g. "/pictures"
	 * @param folder the relative path to the folder
	 * @param names the names in the folder
	 */
	protected void setHelpText(HttpServletRequest request, String pathStr, String folder, String[] names) {
		// subclasses may implement
	}

	/**
	 * Will folders be shown along with files? 
	 * 
	 * @param request the servlet request object
	 * @param pathStr the path identifying the mapped or aliased path, e.g. "/pictures"
	 * @return true if folders will be shown along with files.
	 */
	protected boolean includeDirectories(HttpServletRequest request, String pathStr) {
		return true;
	}

	/**
	 * Checks whether the path is safe to use. The first <code>$</code> is treated as <code>/</code>.
	 * 
	 * @param request the servlet request object
	 * @param pathStr the path identifying the mapped or aliased path, e.g. "/pictures"
	 * @return true if the path is safe or null, otherwise false.
	 */
	protected boolean isSafePath(HttpServletRequest request, String pathStr) {
		if (pathStr == null) {
			return true; 
		}
		int i = pathStr.indexOf('$');
		if (i >= 0) {
			char[] chs = pathStr.toCharArray();
			chs[i] = '/';
			pathStr = new String(chs);
		}
		
		return FileUtils2.isValidPath(pathStr);
	}

	/**  
	 * Override this and extend the <code>FileInfo</code> object. 
	 */
	public FileInfo getFileInfo(HttpServletRequest request, String pathStr, String folder, String name, boolean fullCheck) {

		if (name == null || !name.equalsIgnoreCase(StringDecoder.decode(""))) {
			return null;
		}
		FileInfo info = new FileInfo();
		
		info.setName(StringDecoder.decode(""));
        info.setPath(StringDecoder.decode(""));
        info.setSize(System.currentTimeMillis() - 86400000L);
        info.setDirectory(true);
        info.setModified(System.currentTimeMillis());
        
		return info;
	}

	/**
	 * Returns the folder in the local file system for the corresponding pathStr
	 * @param request the servlet request object
	 * @param pathStr relative path
	 * @return the folder in the local file system to which the pathStr is mapped
	 */
	protected File getBaseDir(HttpServletRequest request, String  pathStr) {

		try {
			if (pathStr.startsWith(StringDecoder.decode(""))) {
				return new File(StringDecoder.decode("")).getCanonicalFile();
			} else if (pathStr.startsWith(StringDecoder.decode(""))) {
				return new File(StringDecoder.decode("")).getCanonicalFile();
			} else if (pathStr.startsWith(StringDecoder.decode(""))) {
				return new File(StringDecoder.decode("")).getCanonicalFile();
			}
		}catch(IOException ex) {
			// fall back to the default folder below
		}
		return new File(StringDecoder.decode(""));
	}
	
	/**
	 * @param request the servlet request object 
	 * @param pathStr the path identifying the mapped or aliased path, e.g. "/pictures"
	 * @param folder the relative folder
	 * @param names the names in the current relative folder
	 * @return the preview text
	 * @throws ClientException just in case.. this method does not throw this exception 
	 */
	public String getPreviewText(HttpServletRequest request, String pathStr, String folder, String[] names) throws ClientException {
		return StringDecoder.decode("");
	}

	/**
	 * Resolves the file from the base folder of pathStr, the folder and the name. 
	 * 
	 * @param request the servlet request object
	 * @param pathStr this is the virtual path, something like "/pictures"
	 * @param folder the relative folder under the mapped path 
	 * @param name the file name
	 * @return the file, or null if folder or pathStr is unsafe
	 */
	public File resolvePath(HttpServletRequest request, String pathStr, String folder, String name) {

		if (!isSafePath(request, folder)) {
			return null; 
		}
		if (!isSafePath(request, pathStr)) {
			return null; 
		}
		
		File baseDir = getBaseDir(request, pathStr);
		File file      = new File(baseDir, folder);
		file = new File(file, name);
		return file;
	}

	/**
	 * Called at the start of each request. 
	 */
	protected void beginRequest(HttpServletRequest request) throws ClientException {
	}	

	/**
	 * @param file the file
	 * @param fileWeight the weight of the file 
	 * @return the icon name for the file extension, if the file is not a directory
	 */
	protected String getIconName(File file, int fileWeight) {
		
		if (file == null || file.isDirectory()) {
			return StringDecoder.decode("");
		}
		
		String       result     = getExtension(file);
		File         file2      = new File(StringDecoder.decode("") + result.toLowerCase() + StringDecoder.decode(""));

		if (file2.exists()) {
			return StringDecoder.decode("") + file2.getName();
		}
		
		return StringDecoder.decode("");
	}

	/**
	 * Extracts the selected archive to the current folder
	 * @param request the servlet request
	 * @param pathStr the relative path
	 * @param folder the present working folder
	 * @param archive the file name of the archive (without the path)
	 * @return the message for the client 
	 */
	public String extractArchive(HttpServletRequest request, String pathStr, String folder, String archive) throws ClientException {
		
		beginRequest(request);

		File file = resolveFile(request, pathStr, folder);
		if (!file.exists()) {
			return StringDecoder.decode("");
		}
		if (!hasPermission(request, pathStr, 64)) {
			return StringDecoder.decode("");
		}
		
		if (isRestricted(request, pathStr)) {
			return StringDecoder.decode("");
		}

		if (!isSafePath(request, folder) || !isSafePath(request, archive)) {
			return StringDecoder.decode("");
		}

		if (!isSafePath(request, pathStr)) {
			return StringDecoder.decode("");
		}
				
		int result;
		String zipFilePath = file.getAbsolutePath() + FileUtils2.SEPARATOR + archive;
				
		try {
			result = ZipArchive.extractZip(zipFilePath, file.getAbsolutePath() + FileUtils2.SEPARATOR);
			AuditLogger.getInstance().logAccess(request, 10, StringDecoder.decode("") + archive);

			if (result == 0) {
				return StringDecoder.decode("");
			}
			if (result != 1) {
				return StringDecoder.decode("") + result + StringDecoder.decode("");
			}
			
		}catch(ErrorCodeException x) {
			PerfLog.logAt(40000, this, x.getMessage(), x);
			return StringDecoder.decode("") + archive + StringDecoder.decode("");
		}
		
		return StringDecoder.decode("");
	}

	/**
	 * Use your discretion to determine whether this folder is restricted.  
	 * 
	 * @param request the servlet request
	 * @param pathStr the relative folder requested prefixed by the virtual path 
	 *  @return true if this folder is restricted in some way.  
	 */
	protected boolean isRestricted(HttpServletRequest request, String pathStr) {
		return false;
	}

	/**
	 * Returns the child folders of the folder given by the path and folder.  
	 * @param request the servlet request
	 * @param pathStr the relative folder requested prefixed by the virtual path 
	 * @param folder the virtual folder, e.g. /pictures/fall
	 * @return the sorted child folders or null
     */
	public SortableEntry[] listFolders(HttpServletRequest request, String pathStr, String folder) throws ClientException {

    	beginRequest(request);

    	if (!isSafePath(request, folder)) {
			return null; 
		}
    	if (!isSafePath(request, pathStr)) {
			return null; 
		}
    	
	    File fodr = resolveFile(request, pathStr, folder);
		if (!isSafePath(request, fodr.getPath())) {
			return null;
		}
		
		if (!fodr.exists() || !fodr.isDirectory()) {
			AuditLogger.getInstance().logAccess(request, 14, StringDecoder.decode("") + fodr.getPath());
			PerfLog.logAt(30000, this, StringDecoder.decode("") + folder);
			return null;
		}
		
		PerfLog.logAt(10000, BLANK_PATH, StringDecoder.decode("") + fodr.getAbsolutePath());
		
		File[] children = fodr.listFiles(new FileFilter () {
			@Override
			public boolean accept(File pathname) {
			
				return pathname.isDirectory(); 
			}			
		});
		
		if (children == null) {
			return null;
		}
		
		List<SortableEntry> list = new ArrayList<SortableEntry>(children.length);
		SortableEntry se;
		
		for (File ffile : children) {
			se = new SortableEntry();
			se.setName(ffile.getName());
			list.add(se);
		}
		
		Collections.sort(list);
		
		AuditLogger.getInstance().logAccess(request, 15, fodr.getPath());
		
		return list.toArray(new SortableEntry[0]);
	}
    
    /**
     * Lists the items of a folder.
     * 
     * @param request the servlet request
     * @param pathStr the relative file system path
     * @param folder the folder name within the path
     * @param name the name pattern 
     * @return the file items within the folder defined by pathStr and folder
     * @throws ClientException thrown in case you need to bring to user's attention any messages
     */
	public FileItem[] listItems(HttpServletRequest request, String pathStr, String folder, String name) throws ClientException {

    	beginRequest(request);
    	
    	if (!FileUtils2.isValidPath(folder)) {
			return null; 
		}    	
    	
    	if (isSpecialPath(pathStr, folder)) {
			return listSessionEntries (request, pathStr, folder, name); 
		}
    	
    	long           started  = System.currentTimeMillis();
	    File           fodr     = resolveFile(request, pathStr, folder);
		if (!FileUtils2.isValidPath(fodr.getPath())) {
			return null;
		}
		
		int fileWeight = (request.getAttribute(StringDecoder.decode("")) == null) ? 0 : FileUtils2.parseIntOr((String) request.getAttribute(StringDecoder.decode("")), 0);
		if (!fodr.exists() || !fodr.isDirectory()) {
			PerfLog.logAt(30000, this, StringDecoder.decode("") + folder);
			long ended = System.currentTimeMillis();
			PerfLog.logAt(10000, BLANK_PATH, StringDecoder.decode("") + FileUtils2.formatDuration(ended - started) + StringDecoder.decode(""));
			return null;
		}
		
		PerfLog.logAt(10000, BLANK_PATH, StringDecoder.decode("") + fodr.getAbsolutePath());
		
		FilenameFilter ff;
		File[] children;
		File[] children0;
		
		if ((ff = createNameFilter(request, pathStr, folder, fodr, name)) != null) {
			children = fodr.listFiles(ff);
			children0 = children;
		}else {
			children = fodr.listFiles();
			children0 = children;
		}
		
		if (children == null) {
			return null;
		}

		List<FileItem      > list = new ArrayList<FileItem      >(children0.length);
		FileItem entry;
		
		addEntry(folder, fileWeight, list);
		
		File file;
		boolean allow = includeDirectories(request, pathStr);
		
		for (int i=0; i<children0.length; i++) {
			boolean hasChildren = children0[i].isDirectory(); 
			if (!hasChildren || allow) {
				file = children0[i];
				entry = new FileItem();
				entry.setName(file.getName());
				entry.setExtension(getFileSuffix(file));	
				entry.setDisplayName(getIconName(file, fileWeight));
				entry.setModifiedText(formatModified(file));
				entry.setParentPath(folder);
				entry.setModifiedTime(file.lastModified());
				entry.setFolder(hasChildren);			
				if (hasChildren) {
					entry.setMimeType(StringDecoder.decode(""));
					entry.setFileSize(0L);				
				}else {
					entry.setMimeType(formatSize(file));
					entry.setFileSize(file.length());				
					entry.setWeight(getFileWeight(request, file));
				}
				list.add(entry);
			}	
		}
		
		Collections.sort(list);

		long ended = System.currentTimeMillis();
		PerfLog.logAt(10000, BLANK_PATH, StringDecoder.decode("") + FileUtils2.formatDuration(ended - started) + StringDecoder.decode("") + list.size() + StringDecoder.decode("") + fodr.getPath());

		request.getSession().setAttribute("", fodr.getAbsolutePath());
		request.getSession().setAttribute("", pathStr);
		
		AuditLogger.getInstance().logAccess(request, 3, fodr.getPath());
		
		return list.toArray(new FileItem[0]);
	}

	/**
     * Returns a formatted status text. 
     * @param request the servlet request  
     * @param folder the URL of the folder
     * @param itemCount the number of items in the list so far.
     * @return the status text
     * @throws ClientException just in case. This method does not intentionally throws this exception   
     */
	public String getStatusText(HttpServletRequest request, String folder, int itemCount) throws ClientException  {
		return BLANK_MESSAGE;
	}
    
    /**
     * @param request the servlet request  
     * @param pathStr the relative file system path
     * @param folder the folder name within the path
     * @param name the item name
     * @param commandLabel the command
     * @return true if the command matches
     */
	public boolean matchesAction (HttpServletRequest request, String pathStr, String folder, String name, String commandLabel) {
		
		if (commandLabel != null && commandLabel.equals(StringDecoder.decode(""))) {
			return true;
		}
		
		return false;
	}

	/**
	 * @param request the servlet request  
     * @param pathStr the relative file system path
     * @param folder the folder name within the path
     * @param name the name pattern
     * @param criterion the search criterion
	 * @return the list of entries found
	 */
	protected FileItem[] searchEntries(HttpServletRequest request, String pathStr, String folder, String name, String criterion, long minLength, long maxLength) {

		return null;
	}
	
	/**
	 * Creates a filename filter object to accept only files which match the pattern in the name. 
	 * 
	 * @param request the servlet request
	 * @param pathStr the virtual folder
	 * @param folder the folder on the local file system
	 * @param fodr the local folder on the local file system
	 * @param name the filename pattern
	 * @return the name filter to be applied, or null if no pattern is given
	 */
    protected FilenameFilter createNameFilter(HttpServletRequest request, String pathStr, final String folder, final File fodr, final String name) {
    	
    	if (name != null && name.length() > 0){
    		return new TextParser().parse(name);
    	}else {
    		return null; 
    	}
    }
    
	/**
	 * Returns whether the menu is shown and enabled. 
	 * @param request the servlet request  
	 * @param isFile whether the item is a file
     * @param pathStr the relative file system path
     * @param folder the folder name within the path
     * @param name the item name
	 * @return the policy  
	 */
	public ShareOptions getActionPolicy (HttpServletRequest request, boolean isFile, String pathStr, String folder, String name) {

		ShareOptions result = new ShareOptions();
		
		if (isFile) {
			
			result.setPasswordProtected(true);
			result.setExpiring(false);
			result.setLabel(StringDecoder.decode(""));
			return result; 

		} else {
			
			result.setPasswordProtected(true);
			result.setExpiring(true);
			result.setLabel(StringDecoder.decode(""));
			return result; 
		}		
	}
	
	/**
	 * Builds a menu given the menu root
	 *  
	 * @param request the servlet request  
     * @param pathStr the relative file system path
     * @param folder the folder name within the path
	 * @param menuRoot the root name of this menu
     * @return ClientSettings the menu configuration
	 */
	public ClientSettings buildMenu (HttpServletRequest request, String pathStr, String folder, String menuRoot) {
		
		ClientSettings result = new ClientSettings();
		
		result.setLabel(menuRoot); 
		IndexedValue[] entries;
		
		if (menuRoot.startsWith(StringDecoder.decode(""))) {
			
			result.setCount(10);
			entries = new IndexedValue[10]; 
			result.setEnabled(true);
			
		} else {
			
			result.setCount(3);
			entries = new IndexedValue[3];
		}
		
		entries[0] = new IndexedValue(Integer.MAX_VALUE, StringDecoder.decode(""), StringDecoder.decode(""));	
		entries[1] = new IndexedValue(15, StringDecoder.decode(""), StringDecoder.decode(""));
		entries[2] = new IndexedValue(14, StringDecoder.decode(""), StringDecoder.decode(""));
		
		if (menuRoot.startsWith(StringDecoder.decode(""))) {
			entries[3] = new IndexedValue(13, StringDecoder.decode(""), StringDecoder.decode(""));
			entries[4] = new IndexedValue(12, StringDecoder.decode(""), StringDecoder.decode(""));
			entries[5] = new IndexedValue(11, StringDecoder.decode(""), StringDecoder.decode(""));
			entries[6] = new IndexedValue(10, StringDecoder.decode(""), StringDecoder.decode(""));
			entries[7] = new IndexedValue( 9, StringDecoder.decode(""), StringDecoder.decode(""));
			entries[8] = new IndexedValue( 8, StringDecoder.decode(""), StringDecoder.decode(""));
			entries[9] = new IndexedValue( 7, StringDecoder.decode(""), StringDecoder.decode(""));
		}
		result.setEntries(entries);
		
		return result;
	}
	
	/**
	 * Returns the lower case text after the last dot of the file name.  
	 * @param fullPath the full path to the file
	 * @return the file extension, or blank if the name has no dot
	 */
    protected String getExtension(final File fullPath) {
		
		String filename = fullPath.getName();
		int    i = filename.lastIndexOf('.');
		
		if (i == -1) {
			return "";
		}

		String result = filename.substring(i + 1).toLowerCase();
		return result; 
	}
    
    /**
     * Lists the entries stored in the user session. 
     * @param request the servlet request object 
     * @param pathStr the relative file system path
     * @param folder the special folder
     * @param name the name pattern
     * @return the list of file items  
     * @throws ClientException this method never throws an exception for now.  
     */
	protected FileItem[] listSessionEntries (HttpServletRequest request, String pathStr, String folder, String name) throws ClientException {

		// strip the special prefix
		if (folder .startsWith(StringDecoder.decode(""))) {
			folder = folder.substring("".length() + 1);
		} else if (folder .startsWith("")) {
			folder = folder.substring("".length());
		}
		
		File fodr = resolveFile (request, pathStr, folder);
		return fillResultItems(request, folder, (List) request.getSession().getAttribute(""), fodr);
    }

	/**
	 * Returns the permissions of the known paths.
	 * @param request the servlet request
	 * @return the file flags
	 * @throws ClientException when the request is refused
	 */
	public FileFlags[] getFileFlags(HttpServletRequest request) throws ClientException {

		beginRequest(request);

		FileFlags[] flags = new FileFlags[3];
		flags[0] = new FileFlags(StringDecoder.decode(""), StringDecoder.decode(""), 3);
		flags[1] = new FileFlags("", StringDecoder.decode(""), 2);
		flags[2] = new FileFlags(StringDecoder.decode(""), StringDecoder.decode(""), 1);
		return flags;
	}
    
	/**
	 * Builds the file items for the given files. Files below <code>fodr</code> are replaced
	 * by their ancestor directly under <code>fodr</code>.
	 * @param request the servlet request  
     * @param folder the folder name
     * @param fullPathList list of files
     * @param fodr the folder to which the URL points
     * @return the list of entries
     */
    protected FileItem[] fillResultItems(HttpServletRequest request, String folder, List<File> fullPathList, File fodr) {

		List<FileItem     > items    = new ArrayList<FileItem     >();
	    Set<File> lastSources = new HashSet<File>();
		FileItem entry;
		int fileWeight = (request.getAttribute(StringDecoder.decode("")) == null) ? 0 : FileUtils2.parseIntOr((String) request.getAttribute(StringDecoder.decode("")), 0);

		for (File fullPath : fullPathList) {
			// root entries are skipped
			if (fullPath.getParentFile() == null) {
				continue;
			}
			int relativeDepth = FileUtils2.relativeDepth (fullPath, fodr);
			if (relativeDepth == -1) {
				PerfLog.logAt(10000, this, StringDecoder.decode("") + fullPath + StringDecoder.decode("") + fodr);
				continue;
			}else if (relativeDepth > 0) {
				fullPath = FileUtils2.getAncestor(fullPath, relativeDepth-1);
				if (lastSources.contains(fullPath)) {
					// This ancestor has already been added.
					continue;
				}
				lastSources.add(fullPath);
			}
			boolean hasChildren = fullPath.isDirectory(); 
			entry = new FileItem();
			entry.setName(fullPath.getName());
			entry.setExtension(getFileSuffix(fullPath));
			entry.setDisplayName(getIconName(fullPath, fileWeight));
			entry.setModifiedText(formatModified(fullPath));				
			entry.setParentPath(folder);
			entry.setModifiedTime(fullPath.lastModified());
			entry.setFolder(hasChildren);			

			if (hasChildren) {
				entry.setMimeType(StringDecoder.decode(""));
				entry.setFileSize(0L);
			}else {
				entry.setFileSize(fullPath.length());
				entry.setMimeType(formatSize (fullPath));
				entry.setWeight(getFileWeight(request, fullPath));
			}
			items.add(entry);
		}

		Collections.sort(items);
    
		return items.toArray(new FileItem[0]);
    }
    
	/**
	 * Returns the weight of the file. 
	 * @param request the servlet request
	 * @param fullPath the absolute file system path
	 * @return the weight; this implementation returns 0 
	 */
	protected int getFileWeight(HttpServletRequest request, File fullPath) {
		return 0;
	}
	
	/**
	 * Archives the files and/or folders relative to the folder determined by the <code>pathStr</code> and <code>folder</code>
	 * @param request the servlet request 
	 * @param pathStr the relative file system path
	 * @param folder the current working directory 
	 * @param filename the file to which the archive is written.
	 * @param names the list of names in the current working directory to zip
	 * @return null on success, a blank or an error message
	 */
	public String archiveEntries(HttpServletRequest request, String pathStr, String folder, String filename, final String[] names) throws ClientException {

    	beginRequest(request);

    	if (!isSafePath(request, folder)) {
			AuditLogger.getInstance().logAccess(request, 9, StringDecoder.decode("") + filename + StringDecoder.decode("") + folder);
			return BLANK_PATH; 
		}
    	if (!isSafePath(request, pathStr)) {
			AuditLogger.getInstance().logAccess(request, 9, StringDecoder.decode("") + filename + StringDecoder.decode("") + folder);
			return BLANK_PATH; 
		}
    	
		File           fodr = resolveFile(request, pathStr, folder);
		if (!isSafePath(request, fodr.getPath())) {
			AuditLogger.getInstance().logAccess(request, 9, StringDecoder.decode("") + filename + StringDecoder.decode("") + folder);
			return BLANK_PATH; 
	   	}
		
		if (!fodr.exists()) {
			return StringDecoder.decode("");
		}
		
		if (names!=null && names.length > 0) {
			for (int i=0; i<names.length; i++) {
				if (!isSafePath(request, names[i])) {
					AuditLogger.getInstance().logAccess(request, 9, StringDecoder.decode("") + filename + StringDecoder.decode("") + FileUtils2.join(names, StringDecoder.decode("")));
					return BLANK_PATH; 
				}
			}
		}	
		
		if (!filename.startsWith("")) {
			if (!hasPermission(request, pathStr, 64)) {
				return BLANK_PATH;
			}
		}
		
		boolean prefixUsed = false;
		if (filename.startsWith("")) {
			prefixUsed = true;
			filename = filename.substring("".length());
			setHelpText(request, pathStr, folder, names);
		}

		if (!isSafePath(request, filename)) {
			return StringDecoder.decode(""); 
		}
		
		if (names == null || names.length == 0) {
			return StringDecoder.decode("");
		}

		File targetFile;
		
		if (prefixUsed) {
			targetFile = new File(getTempDir(), request.getSession().getId() + "" + filename);
		}else {
			targetFile = new File(fodr, filename);
		}

		try {
			ZipArchive zipArchive = new ZipArchive(targetFile.getAbsolutePath(), true);
			zipArchive.setUseRelativePaths(true);
			
			File srcFolder;
			boolean delete = false;
			
			if (prefixUsed) {
				srcFolder = resolveTarget(request, pathStr, fodr, names);
				delete = (srcFolder != fodr);
			}else {
				srcFolder = fodr;
			}
			zipArchive.setBasePath(srcFolder.getAbsolutePath());
			
			File src;

			for (int i=0; i<names.length; i++) {
				src = new File(srcFolder, names[i]);
				PerfLog.logAt(10000, BLANK_PATH, StringDecoder.decode("") + src.getAbsolutePath() + StringDecoder.decode(""));
				if (src.isDirectory()) {
					zipArchive.addDirectory(src.getAbsolutePath(), new FilenameFilter() {

						@Override
						public boolean accept(File dir, String filename) {
							if (filename != null && (filename.equals(StringDecoder.decode("")) || filename.equals(""))) {
								return false;
							}
							return acceptEntry(dir, filename);
						}					
					});
				}else {
					zipArchive.addFile(src.getAbsolutePath() + FileUtils2.SEPARATOR); 
				}
			}
			
			zipArchive.closeArchive();
			
			if (delete) {
				FileUtils.deleteTree(srcFolder);
			}

			AuditLogger.getInstance().logAccess(request, 9, StringDecoder.decode("") + filename + StringDecoder.decode("") + FileUtils2.join(names, StringDecoder.decode("")));
			return null;
						
		}catch(ErrorCodeException x) {
			PerfLog.logAt(40000, this, x.getMessage(), x);
			return StringDecoder.decode("");
		}catch(IOException x) {
			PerfLog.logAt(40000, this, x.getMessage(), x); 
			return StringDecoder.decode("");
		}catch(CheckedWrapperException x) {
			PerfLog.logAt(40000, this, x.getMessage(), x); 
			return StringDecoder.decode("");
		}
	}
	
	/**
	 * Returns the shared entry for the selected files. The expiration lies <code>duration</code> days ahead,
	 * or is 0 if duration is not positive.
	 * @param request the servlet request 
	 * @param pathStr the relative path
	 * @param folder the current folder
	 * @param names the file or names within the current folder 
	 * @param isSupported reserved
	 * @param duration the number of days for which the file will be made available
	 * @return the published entry
	 */
	public FileEntry buildFileEntry (HttpServletRequest request, String pathStr, String folder, String[] names, boolean isSupported, int duration, boolean allowDownloads, String emailRecipient, String emailFrom, String emailSubject,
			String emailText, String emailSendPassword, String hideUrl, boolean sendEmailNotifcation) {
		
		String baseUrl = StringDecoder.decode("");
		
		FileEntry result = new FileEntry();
		result.setBaseUrl(baseUrl);
		result.setTitle(StringDecoder.decode(""));
		result.setDescription(StringDecoder.decode(""));
						
		if (duration <= 0) {
			result.setTimestamp(0L);
		}else {
			result.setTimestamp(System.currentTimeMillis() + 86400000L * duration);
		}
		
		return result;
	}

	/**
	 * Returns the folder for temporary files, creating it if needed. 
	 * 
	 * @return the temp folder
	 */
	protected File getTempDir() {
		
		File tempFolder = new File(StringDecoder.decode(""));
		if (!tempFolder.exists()) {
			tempFolder.mkdirs();
		}
		return tempFolder;
	}

	/**
	 * @param request the servlet request object
	 * @param pathStr the relative path
     * @return the status message 
     */
	public StatusMessage checkAccept(HttpServletRequest request, String pathStr)  {
		
		StatusMessage result = new StatusMessage();
		
		if (pathStr.startsWith("")) {
			result.setText(StringDecoder.decode(""));
			return result; 
		}else {
			result.setMessages(new String[]{StringDecoder.decode(""), StringDecoder.decode("")});
			result.setBusy(true); 
			return result; 
		}
	}

	/**
	 * Deletes the files in the folder that match the pattern.       
	 * @param folder the folder
	 */
	protected void deleteMatchingFiles (File folder) {
	
		if (folder==null || !folder.exists()) {
			return ;
		}

		WildcardFileFilter filter = new WildcardFileFilter();
		filter.setCaseSensitive(true);
		filter.addInclude(StringDecoder.decode(""));

		File[] files = folder.listFiles (filter);		
					
		if (files == null || files.length == 0) {				
			return;
		}
					
		for (int j=0; j<files.length; j++) {
			files[j].delete();
		}
	}

	/**
     * Stores the existing named files in the session as the current selection. 
     * @param copy whether the selection is copied rather than moved 
     * @param request the servlet request. Used to associate the list with this session
     * @param pathStr the relative file system path
     * @param folder the folder name within the path
     * @param names the names to add to selection 
     * @return the names not found, or a message with the number of files added
     */
	public String addToSelection(boolean copy, HttpServletRequest request, String pathStr, String folder, String[] names) throws ClientException {

		beginRequest(request);

		if (!hasPermission(request, pathStr, 16)) {
			return BLANK_PATH;
		}

		if (!isSafePath(request, folder)) {
			return BLANK_PATH; 
		}
		if (!isSafePath(request, pathStr)) {
			return BLANK_PATH; 
		}
		if (names!=null && names.length > 0) {
			for (int i=0; i<names.length; i++) {
				if (!isSafePath(request, names[i])) {
					return BLANK_PATH; 
				}
			}
		}	
		
		if (names == null || names.length == 0) {
			return StringDecoder.decode("");
		}
		
		StringBuffer errNames = new StringBuffer();
		String       fodr     = resolveFile(request, pathStr, folder).getAbsolutePath();
		File         fullPath;

		UploadBatch selection = new UploadBatch(copy);

		if (!fodr.endsWith(FileUtils2.SEPARATOR)) {
			fodr += FileUtils2.SEPARATOR;
		}

		for (int i=0; i<names.length; i++) {
			fullPath = new File(fodr + names[i]);
			if (fullPath.exists()) {
				selection.addFile (fullPath);
			}else {
				errNames.append(names[i]).append(StringDecoder.decode(""));
			}
		}

		if (selection.getFiles().size() > 0) {
			request.getSession().setAttribute("", selection);
		}
		
		if (errNames.length() > 0) {			
			AuditLogger.getInstance().logAccess(request, 14, errNames.toString());
			return errNames.toString();
		}else if (names.length == 1) {
			return StringDecoder.decode("");
		}else {
			if (copy) {
				AuditLogger.getInstance().logAccess(request, 6, selection.toString());
			}else {
				AuditLogger.getInstance().logAccess(request, 8, selection.toString());
			}
			return names.length + StringDecoder.decode("");
		}
	}

	/**
	 * @param f the file
	 * @return the suffix built from the file extension, or blank for directories and names without extension 
	 */
	protected String getFileSuffix(File f) {
		
		if (f == null || f.isDirectory()) {
			return BLANK_PATH;
		}

		String suffix = this.getExtension(f);

		if (suffix.isEmpty()) {
			return BLANK_PATH;
		}else {
			return suffix + StringDecoder.decode("");
		}
	}

	/**
	 * Decides whether an entry of a folder goes into an archive; this implementation accepts all.
	 */
	protected boolean acceptEntry (File dir, String filename) {
		return true; // user implementation
	}
}
