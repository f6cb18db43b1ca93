/*
 * Sits between the RPC servlet and a FileService backend. Most public methods do up to three
 * things: write a log line keyed by client address and session, send audit events for the named
 * files, and then call one backend method and return its result. One lazily created instance is
 * shared; its backend starts as a FileOperations object and can be replaced through setBackend.
 * Audit events go from queueOperation, which takes a detail value from a request header, to
 * dispatchTask. dispatchTask only notifies the AuditDispatcher when the backend gives a user name
 * and an existing base folder. Events are sent before the backend call, so an operation that then
 * fails still leaves its event.
 */
package com.velronia.ajaxfe.files;

import com.velronia.ajaxfe.client.ClientSettings;
import com.velronia.ajaxfe.client.FileDetails;
import com.velronia.ajaxfe.client.FileEntry;
import com.velronia.ajaxfe.client.FileInfo;
import com.velronia.ajaxfe.client.FileMetadata;
import com.velronia.ajaxfe.client.FilePermission;
import com.velronia.ajaxfe.client.SelectionInfo;
import com.velronia.ajaxfe.client.ServerInfo2;
import com.velronia.ajaxfe.client.ShareOptions;
import com.velronia.ajaxfe.client.JobStatus;
import com.velronia.ajaxfe.client.UploadException;
import com.velronia.ajaxfe.client.UploadSettings;
import com.velronia.ajaxfe.client.UploadStatus;
import com.velronia.ajaxfe.service.FileService;
import com.velronia.audit.AuditDispatcher;
import com.velronia.audit.FileOperation;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;

import java.io.File;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.StringDecoder;

public class AjaxServiceFacade {

	/**
	 * Set on the first getInstance call and reused for every later call.
	 */
	private static AjaxServiceFacade instance = null;
	/**
	 * Passed as the file name when no names are given, so dispatchTask targets the base folder
	 * itself.
	 */
	private static final String emptyValue = "";	
	private FileService backend = new FileOperations();
	
	/**
	 * A null name array sends no DELETE events but still reaches compressEntries; each event
	 * carries paraSubPath and status 0.
	 */
	public String deleteEntries(HttpServletRequest paraRequest, String paraSrc, String paraDest, String paraSubPath, String[] paraFileNames) throws UploadException  {
		logAccess(paraRequest, StringDecoder.decode(""), new StringBuilder(StringDecoder.decode("")).append(paraSrc).append(StringDecoder.decode("")).append(paraDest).append(StringDecoder.decode("")).append(FileUtils2.join(paraFileNames, StringDecoder.decode(""))).toString());
		
		if (paraFileNames != null) {
			for (String temp: paraFileNames) {
				queueOperation(paraRequest,  paraSrc, paraDest,  paraSubPath, temp, FileOperation.DELETE, 0);
			}
		}
		return backend.compressEntries(paraRequest, paraSrc, paraDest, paraSubPath, paraFileNames);
	}
	
	/**
	 * The only change-style method here that neither logs nor audits.
	 */
	public void saveFile(HttpServletRequest paraRequest, String paraSrc, String paraDest, String paraFileName) throws UploadException  {
		backend.clearCache(paraRequest, paraSrc, paraDest, paraFileName);
	}
	
	public FileDetails[] listNodes(HttpServletRequest paraRequest, String paraTargetFullPath, String paraTimeStamp, String paraFileNameFilter) throws UploadException  {
		logAccess(paraRequest, StringDecoder.decode(""), new StringBuilder(StringDecoder.decode("")).append(paraTargetFullPath).append(StringDecoder.decode("")).append(paraTimeStamp).append(StringDecoder.decode("")).append(paraFileNameFilter).toString());		
		
		return backend.listEntries(paraRequest, paraTargetFullPath, paraTimeStamp, paraFileNameFilter);
	}
	
	/**
	 * The VIEW event carries status 1, unlike the 0 and 2 used by the other operations.
	 */
	public String describeEntry(HttpServletRequest paraRequest, String paraSrc, String paraDest, String paraFileName) throws UploadException  {
		logAccess(paraRequest, StringDecoder.decode(""), new StringBuilder(StringDecoder.decode("")).append(paraSrc).append(StringDecoder.decode("")).append(paraDest).append(StringDecoder.decode("")).append(paraFileName).toString());
		
		queueOperation(paraRequest,  paraSrc, paraDest,  null, paraFileName, FileOperation.VIEW, 1);
		
		return backend.getThumbnail(paraRequest, paraSrc, paraDest, paraFileName);
	}
	
	/**
	 * For example, names {a.txt, b.txt} send two ARCHIVE events with status 2, while null or an
	 * empty array sends one event for the folder; getPhysicalLocation only reaches buildLink.
	 */
	public String archiveEntries(boolean getPhysicalLocation, HttpServletRequest paraRequest, String paraSrc, String paraDest, String[] paraFileName) throws UploadException  {
		logAccess(paraRequest, StringDecoder.decode(""), new StringBuilder(StringDecoder.decode("")).append(paraSrc).append(StringDecoder.decode("")).append(paraDest).append(StringDecoder.decode("")).append(FileUtils2.join(paraFileName, StringDecoder.decode(""))).toString());		
		
		if (paraFileName != null && paraFileName.length > 0) {
			for (String temp: paraFileName) {
				queueOperation(paraRequest,  paraSrc, paraDest,  null, temp, FileOperation.ARCHIVE, 2);
			}
		} else {
			queueOperation(paraRequest,  paraSrc, paraDest,  null, emptyValue, FileOperation.ARCHIVE, 2);
		}

		return backend.buildLink(getPhysicalLocation, paraRequest, paraSrc, paraDest, paraFileName);
	}
	
	/**
	 * Because backend starts non-null and a null argument fails at reset before the field is
	 * assigned, the backend is never left null and reset always runs on the incoming service.
	 */
	public void setBackend(FileService paraValue) {
		if (backend != null) {
			paraValue.reset();
		}
	   backend = paraValue;
	}
	
	/**
	 * getSession() creates a session when none exists, so every logged call ties the request to a
	 * session id.
	 */
	private String sessionKey(HttpServletRequest paraRequest) {
		return new StringBuilder(StringDecoder.decode("")).append(ClientAddressResolver.getClientAddress(paraRequest)).append(StringDecoder.decode("")).append(paraRequest.getSession().getId()).append(StringDecoder.decode("")).toString();
	}

	/**
	 * The backend result is fetched first; its type becomes the task id for every audit event. Any
	 * exception while sending events is caught and logged at level 40000, including a null result
	 * or a null folders array when not recursive, and the result is still returned.
	 */
	public FileInfo createJob(HttpServletRequest request, String dir, String pattern, String[] folders, boolean recursive, int depth, boolean followLinks, String name, String type, String match, String case_sensitivity, String date, String date_from, String date_to, boolean uiProvided) {
		FileInfo o = backend.openFileView(request, dir, pattern, folders, recursive, depth,  followLinks, name, type, match, case_sensitivity, date, date_from, uiProvided);
		try {
			String taskId = "" + o.getType();
			if (recursive) {
				// one record for the whole job
				dispatchTask(request,  dir, pattern, null, emptyValue, FileOperation.CREATE, taskId, 0);
			} else {
				for (String temp: folders) {
					// When not recursive, one COPY event is sent per entry in folders, each naming
					// that entry under the base folder.
					dispatchTask(request,  dir, pattern, null, temp, FileOperation.COPY, taskId, 0);
				}
			}
		} catch (Exception x) {
			Logger2.log(40000, this, new StringBuilder(StringDecoder.decode("")).append(x.getMessage()).toString());
		}
		return o;
	}
	
	public ClientSettings getSettings(HttpServletRequest paraRequest, String fileName, String filePath, String fileExtension) {
		logAccess(paraRequest, StringDecoder.decode(""), new StringBuilder(StringDecoder.decode("")).append(fileName).append(StringDecoder.decode("")).append(filePath).append(StringDecoder.decode("")).append(fileExtension).toString());
		return backend.checkPermission(paraRequest, fileName, filePath, fileExtension);
	}
	
	/**
	 * The path array itself is left out of the log line; only the title, download key and excluded
	 * names are written.
	 */
	public String buildPath(HttpServletRequest paraRequest, String[] path, String title, String downloadKey, String[] notToInclude) {
		logAccess(paraRequest, StringDecoder.decode(""), new StringBuilder(StringDecoder.decode("")).append(title).append(StringDecoder.decode("")).append(downloadKey).append(StringDecoder.decode("")).append(FileUtils2.join(notToInclude, StringDecoder.decode(""))).toString());
		return backend.buildArchive(paraRequest, path, title, downloadKey, notToInclude);
	}
	
	/**
	 * Passes merge and the three strings straight to searchEntries, with no logging.
	 */
	public ShareOptions startSession(HttpServletRequest paraRequest, boolean merge, String fileName, String title, String hash ) {
		return backend.searchEntries(paraRequest, merge, fileName, title, hash);
	}

	public String readContent(HttpServletRequest paraRequest, String paraTargetFullPath, String paraFolderName)
			throws UploadException {
		return backend.getFileType(paraRequest, paraTargetFullPath, paraFolderName);
	}

	/**
	 * No log line or audit event; the four strings go to getMimeType in order.
	 */
	public String fetchStatus(HttpServletRequest paraRequest, String paraFolder, String paraFileName, String paraTargetFolder, String paraTreeMode) {
		return backend.getMimeType(paraRequest, paraFolder, paraFileName, paraTargetFolder, paraTreeMode);
	}
	
	/**
	 * Gets the response so the backend can write to it directly.
	 */
	public UploadSettings getContext(HttpServletRequest paraRequest, HttpServletResponse paraResponse) {
		return backend.handleDownload(paraRequest, paraResponse);
	}
	
	/**
	 * The log line holds the directory, name and target folder; paraTreeMode, s and e are only
	 * passed on.
	 */
	public UploadStatus getChunk(HttpServletRequest paraRequest, String paraFileDir, String paraFileName, String paraTargetFolder, String paraTreeMode, long s, long e) {
		logAccess(paraRequest, StringDecoder.decode(""), new StringBuilder(StringDecoder.decode("")).append(paraFileDir).append(StringDecoder.decode("")).append(paraFileName).append(StringDecoder.decode("")).append(paraTargetFolder).toString());
		return backend.fetchChunk(paraRequest, paraFileDir, paraFileName, paraTargetFolder, paraTreeMode, s, e);
	}	
	
	public Boolean checkAccess(HttpServletRequest paraRequest, String fileName, String filePath, String fileExtension, String newName) {
		return backend.canAccess(paraRequest, fileName, filePath, fileExtension, newName);
	}	
	
	
	/**
	 * Logs the path and extension, then returns the backend's listRoots array unchanged.
	 */
	public FileEntry[] getVersions(HttpServletRequest paraRequest, String paraPath, String paraFileExtension) throws UploadException {
		logAccess(paraRequest, StringDecoder.decode(""), new StringBuilder(StringDecoder.decode("")).append(paraPath).append(StringDecoder.decode("")).append(paraFileExtension).toString());
		return backend.listRoots(paraRequest, paraPath, paraFileExtension);
	}

	/**
	 * Delegates without logging or auditing.
	 */
	public String readConfig(HttpServletRequest paraRequest, String paraPath) throws UploadException {
		return backend.getHomePath(paraRequest, paraPath);
	}
	
	public String listDirectory(HttpServletRequest request, String path,
			String rootFolder, String[] files) throws UploadException {
		return backend.uploadFiles(request, path, rootFolder, files);
	}  

	/**
	 * Forwards to openFileUrl without logging or auditing.
	 */
	public String searchFiles(HttpServletRequest paraRequest, String fileName,
			String filePath, String[] fileExtensions,
			boolean includeFileContent, int sizeFrom, boolean sizeTO,
			String regEx, String caseSensitive, String name, String soundex,
			String fileSize, String fileSizeFrom, String fileSizeTO,
			boolean regexMode) throws UploadException {
		
		return backend.openFileUrl(paraRequest, fileName, filePath, fileExtensions, includeFileContent, sizeFrom, sizeTO, regEx, caseSensitive, name, soundex, fileSize, fileSizeFrom, regexMode);
	}
	
	/**
	 * The detail is the value of one request header; when the header is missing,
	 * StringBuilder.append(null) yields the text "null", so the detail is never null.
	 */
	protected void queueOperation(HttpServletRequest paraRequest, String paraSrc, String paraDest, String paraFileSize, String paraFileName, FileOperation entryOperation, int isActionCompleted) throws UploadException  {
		dispatchTask(paraRequest, paraSrc, paraDest, paraFileSize, paraFileName, entryOperation, new StringBuilder("").append(paraRequest.getHeader(StringDecoder.decode(""))).toString(), isActionCompleted);
	}

	public FilePermission[] getDrives(HttpServletRequest paraRequest) throws UploadException {
		return backend.listDrives(paraRequest);
	}

	/**
	 * Private so that getInstance is the only way to get an instance.
	 */
	private AjaxServiceFacade() {}

	/**
	 * Creates the instance on first use and returns the same object after that.
	 */
	public static AjaxServiceFacade getInstance() {
		if (instance == null) {
			instance = new AjaxServiceFacade();
		}
		return instance;
	}

	/**
	 * Logs the three strings before getSharedInfo; the regEx flag is only passed on.
	 */
	public FileMetadata fetchEntry(HttpServletRequest paraRequest, String fileName, String filePath, String fileExtension, boolean regEx) {
		logAccess(paraRequest, StringDecoder.decode(""), new StringBuilder(StringDecoder.decode("")).append(fileName).append(StringDecoder.decode("")).append(filePath).append(StringDecoder.decode("")).append(fileExtension).toString());
		return backend.getSharedInfo(paraRequest, fileName, filePath, fileExtension, regEx);
	}

	public SelectionInfo lookupItem(HttpServletRequest paraRequest, String paraFilePath) {
		return backend.getSelection(paraRequest, paraFilePath);
	}

	/**
	 * The start index goes into the log line as text and is passed on unchanged.
	 */
	public String readChunk(HttpServletRequest paraRequest, String paraFileName, int paraStartIndex) throws UploadException {
		logAccess(paraRequest, StringDecoder.decode(""), new StringBuilder(StringDecoder.decode("")).append(paraFileName).append(StringDecoder.decode("")).append(paraStartIndex).toString());
		return backend.readSetting(paraRequest, paraFileName, paraStartIndex);
	}

	public ServerInfo2 getServerStatus(HttpServletRequest paraRequest) {
		return backend.currentProfile(paraRequest);
	}

	/**
	 * The UPDATE event uses paraFileName as source and paraFileDir as destination with an empty
	 * name, so it points at the folder with status 2.
	 */
	public JobStatus updateItem(HttpServletRequest paraRequest, String paraFileName, String paraFileDir, JobStatus paraContents) throws UploadException {
		logAccess(paraRequest, StringDecoder.decode(""), new StringBuilder(StringDecoder.decode("")).append(paraFileName).append(StringDecoder.decode("")).append(paraFileDir).toString());
		queueOperation(paraRequest, paraFileName, paraFileDir, null, emptyValue, FileOperation.UPDATE, 2);
		return backend.updateItem(paraRequest, paraFileName, paraFileDir, paraContents);
	}

	/**
	 * The RENAME event passes paraTargetFolder as the sub path and paraOverwrite as the file name,
	 * so the target file is resolved from paraOverwrite inside the base folder.
	 */
	public String renameEntry(HttpServletRequest paraRequest, String paraFileName, String paraFilePath, String paraTargetFolder, String paraOverwrite) throws UploadException {
		logAccess(paraRequest, StringDecoder.decode(""), new StringBuilder(StringDecoder.decode("")).append(paraFileName).append(StringDecoder.decode("")).append(paraFilePath).append(StringDecoder.decode("")).append(paraTargetFolder).append(StringDecoder.decode("")).append(paraOverwrite).toString());
		queueOperation(paraRequest, paraFileName, paraFilePath, paraTargetFolder, paraOverwrite, FileOperation.RENAME, 0);
		return backend.renameEntry(paraRequest, paraFileName, paraFilePath, paraTargetFolder, paraOverwrite);
	}

	/**
	 * The MOVE event names paraFileName under the folder resolved from paraSrc and paraDest, with
	 * status 0.
	 */
	public String moveEntry(HttpServletRequest paraRequest, String paraSrc, String paraDest, String paraFileName) throws UploadException {
		logAccess(paraRequest, StringDecoder.decode(""), new StringBuilder(StringDecoder.decode("")).append(paraSrc).append(StringDecoder.decode("")).append(paraDest).append(StringDecoder.decode("")).append(paraFileName).toString());
		queueOperation(paraRequest, paraSrc, paraDest, null, paraFileName, FileOperation.MOVE, 0);
		return backend.processRequest(paraRequest, paraSrc, paraDest, paraFileName);
	}

	/**
	 * Like archiveEntries: one REMOVE event per name with status 2, or one event for the folder
	 * when the array is null or empty.
	 */
	public String removeEntries(HttpServletRequest paraRequest, String paraSrc, String paraDest, String[] paraFileNames) throws UploadException {
		logAccess(paraRequest, StringDecoder.decode(""), new StringBuilder(StringDecoder.decode("")).append(paraSrc).append(StringDecoder.decode("")).append(paraDest).append(StringDecoder.decode("")).append(FileUtils2.join(paraFileNames, StringDecoder.decode(""))).toString());

		if (paraFileNames != null && paraFileNames.length > 0) {
			for (String temp: paraFileNames) {
				queueOperation(paraRequest, paraSrc, paraDest, null, temp, FileOperation.REMOVE, 2);
			}
		} else {
			queueOperation(paraRequest, paraSrc, paraDest, null, emptyValue, FileOperation.REMOVE, 2);
		}
		return backend.saveSetting(paraRequest, paraSrc, paraDest, paraFileNames);
	}

	// Records the operation only when the user and the base folder are known
	protected void dispatchTask(HttpServletRequest paraRequest, String paraSrc, String paraDest, String paraSubPath, String paraFileName, FileOperation paraOperation, String paraDetail, int paraStatus) throws UploadException {
		String userName;
		File folder;
		// The assignments sit inside the condition, so resolveFile is only called once a user name
		// is known; a missing user or folder skips the event without throwing.
		if ((userName = backend.getServerName(paraRequest)) != null && (folder = backend.resolveFile(paraRequest, paraSrc, paraDest)) != null && folder.exists()) {
			File subFile = null;
			File target;
			// For example, folder /data/u with name a.txt gives /data/u/a.txt, while a null or
			// blank name such as two spaces gives the folder itself.
			if (paraFileName != null && paraFileName.trim().length() != 0) {
				target = new File(folder, paraFileName);
			} else {
				target = folder;
			}
			// The sub file stays null unless a non-empty sub path was given.
			if (paraSubPath != null && paraSubPath.length() > 0) {
				subFile = new File(folder, paraSubPath);
			}
			// paraSrc goes through truncateAt with the '$' character before being recorded; the
			// folder was already resolved from the untouched value.
			paraSrc = FileUtils2.truncateAt(paraSrc, '$');
			// The listener gets the sub file, which may be null, the target, operation, user,
			// client address, detail, a null argument, the reduced source and the status.
			AuditDispatcher.getInstance().notifyListeners(subFile, target, paraOperation, userName, ClientAddressResolver.getClientAddress(paraRequest), paraDetail, null, paraSrc, paraStatus);
		}
	}

	private void logAccess(HttpServletRequest paraRequest, String paraAction, String paraDetails) {
		String key = sessionKey(paraRequest);
		// Log lines start with the session key, then the action and details, joined by decoded
		// separators at level 10000.
		Logger2.log(10000, "", new StringBuilder(String.valueOf(key)).append(StringDecoder.decode("")).append(paraAction).append(StringDecoder.decode("")).append(paraDetails).toString());
	}
}
