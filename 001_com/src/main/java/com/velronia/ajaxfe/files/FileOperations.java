package com.velronia.ajaxfe.files;

import com.velronia.ajaxfe.audit.AuditLogger;
import com.velronia.ajaxfe.client.ClientSettings;
import com.velronia.ajaxfe.client.FileDetails;
import com.velronia.ajaxfe.client.FileEntry;
import com.velronia.ajaxfe.client.FileInfo;
import com.velronia.ajaxfe.client.FileMetadata;
import com.velronia.ajaxfe.client.FilePermission;
import com.velronia.ajaxfe.client.IndexedValue;
import com.velronia.ajaxfe.client.JobItem;
import com.velronia.ajaxfe.client.JobStatus;
import com.velronia.ajaxfe.client.SelectionInfo;
import com.velronia.ajaxfe.client.ServerInfo2;
import com.velronia.ajaxfe.client.ShareOptions;
import com.velronia.ajaxfe.client.UploadException;
import com.velronia.ajaxfe.client.UploadSettings;
import com.velronia.ajaxfe.client.UploadStatus;
import com.velronia.ajaxfe.service.FileService;
import com.velronia.errors.AppException;
import com.velronia.errors.ConfigException;
import com.velronia.common.session.SessionEntry;
import com.velronia.common.session.SessionRegistry;
import com.velronia.common.session.SessionState;
import com.velronia.util.FileUtils;
import com.velronia.util.FileUtils2;
import com.velronia.util.FlaggedEntry;
import com.velronia.util.PatternFilenameFilter;
import com.velronia.util.SpecParser;
import com.velronia.util.ZipArchiver;
import com.velronia.core.log.Logger2;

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

import unnamed.StringCodec;

/**
 * Default {@link FileService} implementation working on the local file system.
 */
public class FileOperations implements FileService {

	private static final String EMPTY_ROOT = "";
	protected static final String EMPTY_SEPARATOR = "";
	protected static final String EMPTY_PREFIX = "";
	public static final String EMPTY_TEXT = "";
	private static final String EMPTY_NAME = "";
	public static final String EMPTY_SUFFIX = "";
	private static final String EMPTY_TOKEN = "";
	public static final String EMPTY_MARK = "";
	public static final String EMPTY_ID = "";
	public static final String EMPTY_LABEL = "";

	@Override
	public ShareOptions searchEntries(final HttpServletRequest request, final boolean linkOnly, final String profile, final String link, final String referrer) {
		final ShareOptions options = new ShareOptions();
		if(linkOnly) {
			options.setPasswordProtected(true);
			options.setExpiring(false);
			options.setLabel(StringCodec.decode(""));
		} else {
			options.setPasswordProtected(true);
			options.setExpiring(true);
			options.setLabel(StringCodec.decode(""));
		}
		return options;
	}

	
	/**
	 * Returns the drives of the user's profile, each with a name, a title and
	 * its permission bits.
	 */
	@Override
	public FilePermission[] listDrives(final HttpServletRequest request) throws UploadException {
		checkAccess(request);

		final FilePermission[] drives = new FilePermission[3];
		drives[0] = new FilePermission(StringCodec.decode(""), StringCodec.decode(""), 3);
		drives[1] = new FilePermission(EMPTY_TEXT, StringCodec.decode(""), 2);
		drives[2] = new FilePermission(StringCodec.decode(""), StringCodec.decode(""), 1);
		
		return drives;
	}
	
	/**
	 * Returns the folder whose files are put into a share archive. If a folder other
	 * than the selected one is returned, it is deleted after archiving.
	 */
	protected File resolveTarget(final HttpServletRequest request, final String root, final File selected, final String[] files) {
		return selected;
	}
	
	/**
	 * Stores the selected files in the session for a later paste into another folder.
	 */
	@Override
	public String buildLink(final boolean archived, final HttpServletRequest request, final String root, final String filter, final String[] files) throws UploadException {
		final String method = EMPTY_TEXT;
		checkAccess(request);
		
		if(!hasPermission(request, root, 16)) {
			return method; 
		}
		
		if(!isSafePath(request, filter)) {
			return method;
		}

		if(!isSafePath(request, root)) {
			return method;
		}

	    if (files != null && files.length > 0) {
			for(int i=0; i<files.length; i++) {
				if(!isSafePath(request, files[i])) {
					return method;
				}			
			}
		}
		
		if((files == null) || (files.length == 0)) {
			return StringCodec.decode("");
		}

		final StringBuffer result = new StringBuffer();
		
		final File parent = resolveFile(request, root, filter);
		String parentFolder = parent.getAbsolutePath();
		
		final UploadBatch batch = new UploadBatch(archived);
		if (!parentFolder.endsWith(FileUtils2.SEPARATOR)) {
			parentFolder += FileUtils2.SEPARATOR;
		}
		for(int i = 0; i<files.length; i++) {
			final File f = new File(parentFolder+ files[i]);
			if (f.exists()){ 
				batch.addFile(f);
			} else {
				result.append(files[i]).append(StringCodec.decode(""));
			}
		}

		// Save only when files are found 
		if (batch.getFiles().size()>0) {
			request.getSession().setAttribute(EMPTY_NAME, batch);
		}

		// Report files issues
		if(result.length() > 0) {
			AuditLogger.getInstance().audit(request, 14, result.toString());
			return result.toString();
		} else if(files.length == 1){ 
			return StringCodec.decode("");
		} else {
			if (archived) {
				AuditLogger.getInstance().audit(request, 6, batch.toString());
			} else {
				AuditLogger.getInstance().audit(request, 8, batch.toString());
			}
			return files.length + StringCodec.decode("");
		}		

	}

	/**
	 * Returns the file named by the given root, parent folder and name, or
	 * null if the root or the parent path is unsafe.
	 */
	public File resolveNestedPath(final HttpServletRequest request, final String root, final String parent, final String filter) {
		if(!isSafePath(request, parent)) {
			return null;
		}
		
		if(!isSafePath(request, root)) {
			return null;
		}
		final File rootPath = getRootFolder(request, root);
		
		final File parentFile = new File(rootPath, parent);
		return new File(parentFile, filter);

	}

	
	/**
	 * Extracts an archive inside the specified folder.
	 */
	@Override
	public String processRequest(final HttpServletRequest request, final String root, final String parent, final String filter) throws UploadException {
		checkAccess(request);
	    final File selected = resolveFile(request, root, parent);
		if (!selected.exists()) {
			return StringCodec.decode("");
		}
		
		if(!hasPermission(request, root, 64)) {
			return StringCodec.decode("");
		}
		
		if(isBlocked(request, root)) {
			return StringCodec.decode("");
		}

		if(!isSafePath(request, parent)) {
			return StringCodec.decode("");
		}
		if(!isSafePath(request, filter)) {
			return StringCodec.decode("");
		}

		if(!isSafePath(request, root)) {
			return StringCodec.decode("");
		}
		String archive = selected.getAbsolutePath()+ FileUtils2.SEPARATOR +filter;
		try {
			// Extract the archive into the selected folder
			final int result = ZipArchiver.extract(archive, selected.getAbsolutePath()+ FileUtils2.SEPARATOR);
			AuditLogger.getInstance().audit(request, 10, StringCodec.decode("") + filter);
			if (result == 0) {
				return StringCodec.decode("");
			} else if (result != 1) {
				return StringCodec.decode("") + result + StringCodec.decode("");
			}
		} catch (final AppException e) {
			Logger2.log(40000, this, e.getMessage(), e);
			return StringCodec.decode("") + filter + StringCodec.decode("");
		}
		return StringCodec.decode("");
	}

	/**
	 * Prints the request details and returns null.
	 */
	@Override
	public String buildArchive(final HttpServletRequest request, final String[] roots, final String folder, final String name, final String[] files) {
		System.out.println(files[0]+StringCodec.decode("") + roots[0] + StringCodec.decode("") + folder+StringCodec.decode("")+name+StringCodec.decode(""));
		return null;
	}

	@Override
	public String getFileType(final HttpServletRequest request, final String root, final String selected) throws UploadException {
		checkAccess(request);

		if (selected == null || selected.isEmpty()) {
			return EMPTY_TEXT;
		}
		
		if(!isSafePath(request, selected)) {
			return EMPTY_TEXT;
		}

		if(!isSafePath(request, root)) {
			return EMPTY_TEXT;
		}
		
		String path = selected;
		if(!path.startsWith(EMPTY_PREFIX) && !path.startsWith(StringCodec.decode(""))) {
			path = EMPTY_PREFIX + path;
		}
		final File f = resolveFile(request, root, path);
		if(!f.exists()) {
			// Verify that the file exists
			return null;
		}
		
		try {
			final String filePath = f.getCanonicalPath();
			final String rootPath = getRootFolder(request, root).getCanonicalPath();
			
			if(rootPath.length() >= filePath.length()) {
				// The file must lie below the root folder
				Logger2.log(40000, this, StringCodec.decode("") + root + StringCodec.decode("") + path);
				return null;
			}
			
			final String relativePath = filePath.substring(rootPath.length());
			return relativePath;
		} catch (final IOException e) {
			Logger2.log(40000, this, e.getMessage(), e);
			return null;
		}
		
		
	}

	protected String formatFileSize(final File f) {
		return FileUtils2.formatSize(f.length());
	}

	/**
	 * Lists the files of a folder, either with a custom sort or by modification date.
	 */
	@Override
	public UploadStatus fetchChunk(final HttpServletRequest request, final String root, String mimeType, final String filter, final String sortBy, final long start, final long initId) {
		String folder = mimeType;
		if (folder == null) {
			folder = EMPTY_TEXT;
		}
		
		final UploadStatus status = new UploadStatus();
		status.setFileId(EMPTY_TEXT);
		status.setStatusText(StringCodec.decode(""));
		
		if(sortBy != null && !sortBy.isEmpty()) {
			final FileDetails[] files = listRemoteEntries(request, root, folder, filter, sortBy, start, initId);
			status.setFiles(files); 
		} else {
			final FileDetails[] files = listByDate(request, root, folder, filter, start, initId);			
			status.setFiles(files);
			
			// Report the number of files kept in the session
			final List found = (List) request.getSession().getAttribute(EMPTY_NAME);
			if(found != null) {
				status.setProgress(found.size());
			}
		}
		
		return status;
	}
	
	/**
	 * Called before the files of a share are archived; does nothing by default.
	 */
	protected void onBeforeArchive(final HttpServletRequest request, final String root, final String filter, final String[] files) {
	}

	/**
	 * Lists the files kept in the session for the given folder.
	 */
	protected FileDetails[] listFolderContents(final HttpServletRequest request, final String root, final String filter, final String pattern) throws UploadException {
		String folder = filter;
		if(folder.startsWith(StringCodec.decode(""))) {
			folder = folder.substring(EMPTY_NAME.length() + 1);
		} else if(filter.startsWith(EMPTY_PREFIX)) {
			folder = folder.substring(EMPTY_PREFIX.length());
		}
		final File selected = resolveFile(request, root, folder);
		
		final List found = (List)request.getSession().getAttribute(EMPTY_NAME);
		
		// Collect items into a filtered list
		final FileDetails[] list = buildEntries(request, folder, found, selected);
		return list;			
	}
	
	@Override
	public void reset() {
	}

	@Override
	public String uploadFiles(final HttpServletRequest request, final String root, final String filter, final String[] files) throws UploadException {
		return StringCodec.decode("");
	}

	/**
	 * Registers the session with the share registry and starts a background
	 * task for the selected folder.
	 */
	@Override
	public void clearCache(final HttpServletRequest request, final String root, final String filter, final String group) {
		final String sessionId = request.getSession().getId();
		SessionRegistry.getInstance().register(sessionId, group);

		final File f = resolveFile(request, root, filter);
		final DelayedFileTask task = new DelayedFileTask(this, f);
		new Thread(task).start();
	}

	protected void fillFileNames(final JobStatus status, final List <File> items) {
		final JobItem [] move = new JobItem[items.size()];
		for(int i=0; i<items.size(); i++) {
			final JobItem item = new JobItem();
			item.setName((items.get(i)).getName());
			move[i] = item;
		}
		status.setItems(move);
	}

	@Override
	public ClientSettings checkPermission(final HttpServletRequest request, final String root, final String filter, final String properties) {
		final ClientSettings result = new ClientSettings();
		result.setLabel(properties);
		
		IndexedValue[] entries;
		if(properties.startsWith(StringCodec.decode(""))) {
			result.setCount(10);
			entries = new IndexedValue[10];
			result.setEnabled(true);
		} else {
			result.setCount(3);
			entries = new IndexedValue[3];
		}
		entries[0] = new IndexedValue(Integer.MAX_VALUE, StringCodec.decode(""), StringCodec.decode(""));
		entries[1] = new IndexedValue(15, StringCodec.decode(""), StringCodec.decode(""));
		entries[2] = new IndexedValue(14, StringCodec.decode(""), StringCodec.decode(""));
		
		if(properties.startsWith(StringCodec.decode(""))) {
			entries[3] = new IndexedValue(13, StringCodec.decode(""), StringCodec.decode(""));
			entries[4] = new IndexedValue(12, StringCodec.decode(""), StringCodec.decode(""));
			entries[5] = new IndexedValue(11, StringCodec.decode(""), StringCodec.decode(""));
			entries[6] = new IndexedValue(10, StringCodec.decode(""), StringCodec.decode(""));
			entries[7] = new IndexedValue(9, StringCodec.decode(""), StringCodec.decode(""));
			entries[8] = new IndexedValue(8, StringCodec.decode(""), StringCodec.decode(""));
			entries[9] = new IndexedValue(7, StringCodec.decode(""), StringCodec.decode(""));
		}
		
		result.setEntries(entries);
		
		return result;
	}
	
	protected void addEntryIfValid(final String parentPath, final int depth, final List<FileDetails> result) {
		// Add a folder entry for the path unless it is empty or excluded
		if(!parentPath.isEmpty() && !parentPath.equals(EMPTY_TEXT) 
				&& !parentPath.equals(StringCodec.decode(""))) {
			final FileDetails details = new FileDetails();
			details.setName(EMPTY_TEXT);
			details.setOwner(getExtensionLabel(null));
			details.setTitle(findIconName(null, depth));
			details.setUrl(getLastModifiedText(null));
			details.setPath(parentPath);
			details.setModified(System.currentTimeMillis());
			details.setVisible(true);
			details.setTypeName(StringCodec.decode(""));
			details.setSize(0L);
			result.add(details);			
		}		
	}

	
	@Override
	public UploadSettings handleDownload(final HttpServletRequest request, final HttpServletResponse response) {
		final UploadSettings kit = new UploadSettings();
		kit.setUploadUrl(StringCodec.decode(""));
		kit.setListTitle(StringCodec.decode(""));
		kit.setTargetPath(StringCodec.decode(""));
		kit.setMessage(StringCodec.decode(""));
		kit.setUploadTitle(StringCodec.decode(""));
		kit.setErrorMessage(StringCodec.decode(""));
		kit.setUploading(true);
		kit.setFinished(true); 
		kit.setDebug(false); 
		kit.setHideSubmit(true);
		kit.setFlashMode(false); 
		kit.setAllowedExtensions(new String[] {StringCodec.decode("")});
		kit.setDragEnabled(true); 
		kit.setCompactMode(true); 
		
		return kit;
	}

	@Override
	public String readSetting(final HttpServletRequest request, final String root, final int selectedIndex) throws UploadException {
		return EMPTY_TEXT;
	}

	protected int getEntryCount(final HttpServletRequest request, final File selected) {
		return 0;
	}
	
	/**
	 * Returns the filter used for listing the selected folder, or null to list
	 * every file.
	 */
	protected FilenameFilter createNameFilter(final HttpServletRequest request, final String root, final String folderPath, final File selected, final String pattern) {
		if(pattern != null && pattern.length() > 0) {
			// Modify the list of files to list using spec parser.
			return new SpecParser().parse(pattern);
		} 
		return null;
	}

	@Override
	public String getMimeType(final HttpServletRequest request, final String root, final String folder, final String filter, final String name) {
		return null;
	}

	
	/**
	 * Decides whether a file found inside a folder being archived is included.
	 */
	protected boolean acceptName(final File f, final String name) {
		return true;
	}
	
	@Override
	public JobStatus updateItem(final HttpServletRequest request, final String root, final String filter, final JobStatus status) throws UploadException {
		checkAccess(request);
		
		if(!isSafePath(request, filter)) {
			final JobStatus failed = new JobStatus();
			failed.setStatus(3);
			failed.setMessage(EMPTY_TEXT);
			return failed;
		}

		if(!isSafePath(request, root)) {
			final JobStatus failed = new JobStatus();
			failed.setStatus(3);
			failed.setMessage(EMPTY_TEXT);
			return failed;
		}
		
		if(!hasPermission(request, root, 16)) {
			final JobStatus failed = new JobStatus();
			failed.setStatus(3);
			failed.setMessage(EMPTY_TEXT);
			return failed;
		}
		
		if(isBlocked(request, root)) {
			final JobStatus failed = new JobStatus();
			failed.setStatus(3);
			failed.setMessage(EMPTY_TEXT);
			return failed;
		}
		
		final UploadBatch batch = (UploadBatch) request.getSession().getAttribute(EMPTY_NAME);
		if (batch == null) {
			// No files stored in the session
			final JobStatus failed = new JobStatus();
			failed.setStatus(3);
			failed.setMessage(StringCodec.decode(""));
			return failed;
		}
		if(status == null) {
			final JobStatus output = new JobStatus();
			
			// Fill the list with the file names of the batch
			this.fillFileNames(output, batch.getFiles());
			copyIntoFolder(output, batch, resolveFile(request, root, filter));
			AuditLogger.getInstance().audit(request, 7, batch.toString());
			
			return output;
		} 

		// List of items is already updated
		copyIntoFolder(status, batch, resolveFile(request, root, filter));
		AuditLogger.getInstance().audit(request, 7, batch.toString());
		return status;
	}

	/**
	 * Reads file attributes and returns an array of files. Only files
	 * modified within a specific "from/to" range are returned.
	 */
	protected FileDetails[] listByDate(final HttpServletRequest request, final String root, final String folderPath, final String pattern, final long start, final long finish) {
		final File selected = resolveFile(request, root, folderPath);
		final FilenameFilter filter = createNameFilter(request, root, folderPath, selected, pattern);

		final List <File> found = new ArrayList <File> ();
		FileUtils2.collectModified(selected, filter, start, finish, found);
		
		if(found.size()==0) {
			// Don't overwrite the existing set of items when absent
			return null;
		} 
		
		// Save into the session
		request.getSession().setAttribute(EMPTY_NAME, found);

		// Collect items into a filtered list
		final FileDetails[] list = buildEntries(request, folderPath, found, selected);

		return list;
	}

	/**
	 * Returns 'true' if the selected root is blocked.
	 */
	protected boolean isBlocked(final HttpServletRequest request, final String root) {
		return false;
	}

	protected String getExtensionLabel(final File fld) {
		if (fld == null || fld.isDirectory()) {
			return EMPTY_TEXT;
		} else {
			final String ext = getFileExtension(fld);
			if (ext.isEmpty()) {
				return EMPTY_TEXT;
			}
			return ext + StringCodec.decode("");
		}
	}

	/**
	 * Builds the text of a share link after a short delay.
	 */
	@Override
	public String openFileUrl(final HttpServletRequest request, final String root, final String filter, final String[] files, final boolean expire, final int days, final boolean locked, final String password, final String shareName, final String subject, final String message, final String recipients, final String sender, final boolean notify) {
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e1) {
			// Ignore
		}
		
		final String params = StringCodec.decode("");
		
		return StringCodec.decode("") + shareName + StringCodec.decode("") + days + StringCodec.decode("")
				+ StringCodec.decode("") + params + StringCodec.decode("") + params + StringCodec.decode("");
	}

	@Override
	public String getServerName(final HttpServletRequest request) throws UploadException {
		return null;
	}

	/**
	 * Renames a file or folder inside the selected folder.
	 */
	@Override
	public String renameEntry(final HttpServletRequest request, final String root, final String filter, final String oldName, String newName) throws UploadException {
		final String method = EMPTY_TEXT;
		checkAccess(request);
		
		if(!hasPermission(request, root, 8)) {
			return method;
		}		

		if(!isSafePath(request, filter)) {
			return method;
		}

		if(!isSafePath(request, root)) {
			return method;
		}
		
		if(!isSafePath(request, oldName)) {
			return method;
		}

		if(!isSafePath(request, newName)) {
			return method;
		}
		
		final File selected = resolveFile(request, root, filter);
		final File old = new File(selected, oldName);
		final File selectedFile = new File(selected, newName);
		
		// Same name, an existing target or a missing source: nothing is renamed
		if (old.equals(selectedFile)) {
			AuditLogger.getInstance().audit(request, 5, StringCodec.decode("") + oldName + StringCodec.decode("") + newName);
			return StringCodec.decode("");
		} else if (selectedFile.exists()) {
			// An item with the given name already exists in the folder
			AuditLogger.getInstance().audit(request, 5, StringCodec.decode("") + oldName + StringCodec.decode("") + newName);
			return StringCodec.decode("");
		} else if (!old.exists()) {
			AuditLogger.getInstance().audit(request, 5, StringCodec.decode("") + oldName + StringCodec.decode("") + newName);
			return StringCodec.decode("");
		}

		if (old.renameTo(selectedFile)) {
			// Success
			AuditLogger.getInstance().audit(request, 5, StringCodec.decode("") + oldName + StringCodec.decode("") + newName);
			return method;			
		}
		
		AuditLogger.getInstance().audit(request, 5, StringCodec.decode("") + oldName + StringCodec.decode("") + newName);
		return StringCodec.decode("");
	}

	
	/**
	 * Returns the sub-folders of the selected folder.
	 */
	@Override
	public FileEntry[] listRoots(final HttpServletRequest request, final String root, final String parent) throws UploadException {
		checkAccess(request);
		if(!isSafePath(request, parent)) {
			return null;
		}

		if(!isSafePath(request, root)) {
			return null;
		}
		File top = resolveFile(request, root, parent);
		if(!isSafePath(request, top.getPath())) {
			return null;
		}
		if (top.exists() && top.isDirectory()) {
			Logger2.log(10000, EMPTY_TEXT, StringCodec.decode("") + top.getAbsolutePath());

			final File[] directories = top.listFiles(new FileFilter() {
				@Override
				public boolean accept(final File pathname) {
					return pathname.isDirectory();
				}
			});
			
			if(directories == null) {
				return null;
			}

			final List<FileEntry> list = new ArrayList <FileEntry>(directories.length);
			for(int i=0; i<directories.length; i++) {
				final FileEntry entry = new FileEntry();
				entry.setName(directories[i].getName());
				list.add(entry);
			}

			Collections.sort(list);
			AuditLogger.getInstance().audit(request, 15, top.getPath());
			return list.toArray(new FileEntry[0]);
		} else {
			// Error. Invalid path.
			AuditLogger.getInstance().audit(request, 14, StringCodec.decode("") + top.getPath());
			Logger2.log(30000, this, StringCodec.decode("") + parent);
			return null;
		}		
	}
	
	/**
	 * Returns true if the folder is listed from the files kept in the session.
	 */
	protected boolean isHiddenPath(final String root, final String filter) {
		if(filter == null) {
			return false;
		}
		if(filter.startsWith(StringCodec.decode("")) || filter.startsWith(EMPTY_NAME)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns an array of entries built from a collection of files. Files lying
	 * deeper than one level below the selected folder are shown through their
	 * folder right under it.
	 */
	protected FileDetails[] buildEntries(final HttpServletRequest request, final String parentFolder, final List <File> contents, final File selected ) {

		final List<FileDetails> list = new ArrayList <FileDetails> ( );
		final Set<File> folders = new HashSet<File> ();
		final int search = request.getAttribute(StringCodec.decode("")) == null ? 
			0 : FileUtils2.toInt((String) request.getAttribute(StringCodec.decode("")), 0);
		
		for(File temp : contents) {
			if (temp.getParentFile() == null) {
				continue;
			}
			
			/**
			 * Only elements right under the parent folder are shown.
			 * Use the "relativeDepth()" method to identify the distance
			 */
			int depth = FileUtils2.relativeDepth(temp, selected);
			if(depth == -1) {
				Logger2.log(10000, this, StringCodec.decode("") + temp + StringCodec.decode("") + selected);
				continue;
			} else if(depth > 0) {
				/**
				 * The element lies deeper: use its ancestor right under the parent folder.
				 */
				temp = FileUtils2.ancestorAt(temp, depth - 1);
				
				/**
				 * If the folder has already been processed then just continue.
				 */
				if(folders.contains(temp)) {
					continue;
				} else {
					folders.add(temp);					
				}
			}
			
			final FileDetails details = new FileDetails();

			boolean isDirectory = temp.isDirectory();

			details.setName(temp.getName());
			details.setOwner(getExtensionLabel(temp));
			details.setTitle(findIconName(temp, search));
			details.setUrl(getLastModifiedText(temp));

			// Path of the folder the entry is listed in
			details.setPath(parentFolder);

			// Modified date
			details.setModified(temp.lastModified());
			details.setVisible(isDirectory);
			
			if (isDirectory) {
				details.setTypeName(StringCodec.decode(""));
				details.setSize(0);				// We do not show folder size here
			} else {
				details.setSize(temp.length());
				details.setTypeName(formatFileSize(temp));
				details.setEntryCount(getEntryCount(request, temp));
			}
			list.add(details);
			
		}
		Collections.sort(list);
		return list.toArray(new FileDetails[0]);
	}
	
	/**
	 * Returns a folder used as a root for accessing a file
	 */
	protected File getRootFolder(final HttpServletRequest request, final String root) {

		try {
			if(root.startsWith(StringCodec.decode(""))) {
				return new File(StringCodec.decode("")).getCanonicalFile();
			} else if(root.startsWith(StringCodec.decode(""))) {
				return new File(StringCodec.decode("")).getCanonicalFile();
			} else if(root.startsWith(StringCodec.decode(""))) {
				return new File(StringCodec.decode("")).getCanonicalFile();
			}		
		} catch (IOException e) {
			// Ignore
		}
		
		// Unknown root
		return new File(StringCodec.decode(""));
	}	

	/**
	 * Returns the details of a shared file view; it expires after the given
	 * number of days, or never if none are given.
	 */
	@Override
	public FileInfo openFileView(final HttpServletRequest request, final String root, final String filter, final String[] files, final boolean expire, final int days, final boolean locked, final String password, final String shareName, final String subject, final String message, final String recipients, final String sender, final boolean notify) {
		final String method = StringCodec.decode("");
		FileInfo result = new FileInfo();
		result.setType(method);
		result.setName(StringCodec.decode(""));
		result.setOwner(StringCodec.decode(""));

		if(days<=0) {
			result.setSize(0);
			return result;
		}
		
		result.setSize((System.currentTimeMillis() + (24 * 3600 * 1000l) * days));
		return result;
	}

	

	protected void checkAccess(final HttpServletRequest request) throws UploadException {
		// Access is unrestricted by default
	}

	protected String getLastModifiedText(final File f) {
		if (f == null) {
			return FileUtils2.nowText();
		} else {
			return FileUtils2.formatDate(f.lastModified());
		}
	}	

	/**
	 * Deletes the selected files or folders.
	 */
	@Override
	public String saveSetting(final HttpServletRequest request, final String root, final String filter, final String[] files) throws UploadException {
		final String method = EMPTY_TEXT;
		checkAccess(request);
		
		if(!hasPermission(request, root, 4)) {
			return method; 
		}

		if(!isSafePath(request, filter)) {
			return method;
		}

		if(!isSafePath(request, root)) {
			return method; 
		}

	    if (files != null && files.length > 0) {
			for(int i=0; i<files.length; i++) {
				if(!isSafePath(request, files[i])) {
					return method; 
				}			
			}
		}

		// EXIT IF NO FILE HAS BEEN SELECTED.
		if((files == null) || (files.length == 0)) {
	    	return StringCodec.decode("");
	    }

	    int len = files.length;
	    long size = 0l;
	    int count = 0;
	    int errs = 0;
		for(int i=0; i<len; i++) {
			final File target = new File(resolveFile(request, root, filter), files[i]);
			Logger2.log(10000, EMPTY_TEXT, StringCodec.decode("") + target.getAbsolutePath());
			
			if (target.isDirectory()) {
				final FlaggedEntry cnt = deleteEntry(request, root, target);
				if (cnt == null) { 
					errs++;
				} else {
					size += cnt.getBytes();
					count += cnt.getCount();
				}
				continue;
			}
			
			FlaggedEntry cnt = deleteEntry(request, root, target);
			if(cnt != null && cnt.getCount() > 0) {
		    	count++;
		    	size+=cnt.getBytes();
		    } else {
				errs++;
		    }
		}
		
	    recordUsage(request, root, size, count);

	    // Sum up errors & display the summary
	    final String fileLabel = StringCodec.decode("");
	    if (errs == 1) {
	    	return StringCodec.decode("") + fileLabel;
		} else if (errs > 1) {
			return StringCodec.decode("") + errs + StringCodec.decode("") + len + StringCodec.decode("") + fileLabel;	
		} else {
			FileUtils2.join(files, StringCodec.decode(""));
			AuditLogger.getInstance().audit(request, 4, FileUtils2.join(files, StringCodec.decode("")));
			return null;
	   }
	}

	/**
	 * Returns the progress of the share record registered for this session.
	 */
	@Override
	public ServerInfo2 currentProfile(final HttpServletRequest request) {
		final ServerInfo2 result = new ServerInfo2();
		
		// The record of this session is found by its session id
		final String sessionId = request.getSession().getId();

		double increment = 0;
		SessionEntry record = SessionRegistry.getInstance().find(sessionId);
		if(record != null) {
			increment = record.getProgress();
			if(increment == 100 && record.getState() == SessionState.DONE) {
				increment = 99;
			}
			
			result.setHostName(FileUtils2.formatSize(record.getBytes()));	
			result.setUploadDir(record.getUploadDir());
			result.setFreeSpace(increment);
			result.setSessionToken(FileUtils2.formatPercent(increment));	
			result.setTempDir(FileUtils2.formatSize(record.getDiskFree()));	
			result.setQuota(record.getQuota());	
			result.setBaseUrl(record.getBaseUrl());
			result.setVersion(record.getVersion());
			result.setProtocol(record.getProtocol());
			Logger2.log(10000, EMPTY_TEXT, StringCodec.decode("") + record.getProtocol() + StringCodec.decode(""));	
		} else {
			// No record: return default values
			result.setHostName(StringCodec.decode(""));	
			result.setUploadDir(EMPTY_TEXT);
			result.setFreeSpace(increment);
			result.setSessionToken(StringCodec.decode(""));	
			result.setTempDir(EMPTY_TEXT);	
			result.setQuota(EMPTY_TEXT);	
			result.setBaseUrl(EMPTY_TEXT);
			result.setVersion(StringCodec.decode(""));
		}
		
		return result;		
	}
	
	/**
	 * Tells whether folders of the given root may be listed and created.
	 */
	protected boolean isAllowedFolder(final HttpServletRequest request, final String selected) {
		return true;
	}

	@Override
	public String getHomePath(final HttpServletRequest request, final String root) throws UploadException {
		return StringCodec.decode("");
	}
	
	/**
	 * Grants access when the given access code matches.
	 */
	@Override
	public boolean canAccess(final HttpServletRequest request, final String key, final String fileKey, final String name, final String accessCode) {
		if(accessCode != null && accessCode.equals(StringCodec.decode(""))) {
			return true;
		}
		return false;
	}

	protected void recordUsage(final HttpServletRequest request, final String folder, final long size, final int count) {
		// Hook for subclasses; does nothing by default
	}
	
	@Override
	public SelectionInfo getSelection(final HttpServletRequest request, final String root) {
		final SelectionInfo info = new SelectionInfo();
		if(root.startsWith(EMPTY_PREFIX)) {
			info.setValue(StringCodec.decode(""));
		} else {
			info.setItems(new String[] {StringCodec.decode(""), StringCodec.decode("")});
			info.setMultiple(true);			
		}
		return info;
	}


	protected String findIconName(final File selected, final int depth) {
		if (selected == null || selected.isDirectory()) {
			return StringCodec.decode("");
		}
		
		final String ext = getFileExtension(selected);
		final File icon = new File(StringCodec.decode("") + ext.toLowerCase() + StringCodec.decode(""));
		if(icon.exists()) {
			return StringCodec.decode("") + icon.getName();	
		} else {
			return StringCodec.decode("");
		}
	}	

	@Override
	public FileMetadata getSharedInfo(final HttpServletRequest request, final String root, final String filter, final String accessCode, final boolean remote) {
		if(accessCode != null && accessCode.equalsIgnoreCase(StringCodec.decode(""))) {
			final FileMetadata result = new FileMetadata();
			result.setName(StringCodec.decode(""));
			result.setPath(StringCodec.decode(""));
			result.setSize(System.currentTimeMillis() - 1000 * 24 * 3600);
			result.setFolder(true);
			result.setModifiedTime(System.currentTimeMillis());

			return result;
		}
		return null;
	}

	
	/**
	 * Deletes a file or folder and reports what was removed.
	 */
	protected FlaggedEntry deleteEntry(final HttpServletRequest request, final String folder, final File target) {
		if (target.isDirectory()) {			
			return FileUtils.deleteTreeFiltered(target, (FileFilter) null);
		}
		
		FlaggedEntry entry = new FlaggedEntry(1, target.length());
		entry.setEnabled(true);
		if (!target.delete()) {
			entry.setBytes(0);
			entry.setCount(0);
		} 
		return entry;
	}

	
	/**
	 * Returns the target itself if it does not exist, else a free file beside it,
	 * or null if none is found.
	 */
	protected File getUniqueFile(final File target) {
		if (!target.exists()) {
			return target;
		}
		File f = new File(target.getParent(), target.getName());
		for(int i=0; i<100; i++) {
			f = new File(target.getParent(), StringCodec.decode("") + target.getName());
			if (!f.exists()) {
				return f;
			}
		}
		return null;
	}

	/**
	 * Creates a sub-folder in the selected folder.
	 */
	@Override
	public String getThumbnail(final HttpServletRequest request, final String root, final String filter, final String selected) throws UploadException {
		final String method = EMPTY_TEXT;
		checkAccess(request);
	
		if(!isSafePath(request, filter)) {
			return method;
		}
	
		if(!isSafePath(request, root)) {
			return method;
		}

		if(!isAllowedFolder(request, root)) {
			return StringCodec.decode("");
		}

		if(!hasPermission(request, root, 32)) {
			return method;
		}
		
		final File parent = resolveFile(request, root, filter);
		if (!parent.exists()) {
			AuditLogger.getInstance().audit(request, 14, StringCodec.decode("") + parent.getPath()); 
			return StringCodec.decode("");
		}

		if(!isSafePath(request, selected)) {
			AuditLogger.getInstance().audit(request, 14, StringCodec.decode("") + parent.getPath()); 
			return StringCodec.decode("");
		}
	
		final File dir = new File(parent, selected);
		Logger2.log(10000, EMPTY_TEXT, StringCodec.decode("") + dir.getAbsolutePath() + StringCodec.decode(""));
		
		if (!dir.mkdirs()) {
			AuditLogger.getInstance().audit(request, 14, StringCodec.decode("") + parent.getPath()); 
			return StringCodec.decode("");
		}
		AuditLogger.getInstance().audit(request, 16, parent.getPath());
		return null;
	}

	/**
	 * Lists the entries of a folder with a custom sort; returns null by default.
	 */
	protected FileDetails[] listRemoteEntries(final HttpServletRequest request, final String folder, final String a, final String b, final String sortBy,
			final long from, final long to) {
		return null;
	}

	
	protected boolean isSafePath(final HttpServletRequest request, final String path) {
		if(path == null) {
			return true;
		}

		// The first '$' in the path is treated as a '/'
		int pos = -1;
		pos = path.indexOf('$');
		if(pos >= 0) {
			char[] char_a = path.toCharArray();
			char_a[pos] = '/';		// convert $ to /
			return FileUtils2.isValidPath(new String(char_a));
		}
		
		return FileUtils2.isValidPath(path);
	}	

	protected File getTempFolder() {
		File f = new File(StringCodec.decode(""));
		if(!f.exists()) {
			f.mkdirs();
		}
		return f;
	}

	
	/**
	 * Get the actual file based on the root/path. 
	 */
	@Override
	public File resolveFile(final HttpServletRequest request, final String root, final String path) {		
		if(path == null || path.isEmpty()) {
			final File rootFolder = getRootFolder(request, root);
			return rootFolder;
		} else if(!isSafePath(request, path)) {
			return new File(StringCodec.decode(""));
		}
		final File tempFile = new File(getRootFolder(request, root) + path);
		if(!isSafePath(request, tempFile.getPath())) {
			return new File(StringCodec.decode(""));
		}
			
		return tempFile;
	}

	/**
	 * Checks whether the drive of the user's profile named by the root grants
	 * the given permission.
	 */
	protected boolean hasPermission(final HttpServletRequest request, String root, final int permission) {

		if(root == null) {
			return false;
		} else if(root.endsWith(StringCodec.decode(""))) {
			// Drop the trailing character
			final int last = root.length() - 1;
			root = root.substring(0, last);
		}
	    try {
			FilePermission[] drives = listDrives(request);
			if(drives == null) {
				return false;
			}
			
			for(int i=0; i<drives.length; i++) {
				String drive = drives[i].getName();
				if(drive.equals(root)) {
					return drives[i].hasPermission(permission);
				}				
			}
		} catch (UploadException e) {
			// Ignore
		}
	    return false;
	}

	/**
	 * Lists the contents of the selected folder.
	 */
	@Override
	public FileDetails[] listEntries(final HttpServletRequest request, final String root, final String folder, final String filter) throws UploadException {
		checkAccess(request);

		if(!FileUtils2.isValidPath(folder)) {
			return null;
		} else if(isHiddenPath(root, folder)) {
			return listFolderContents(request, root, folder, filter);
		}
		
		final long start = System.currentTimeMillis();
		
		final File selected = resolveFile(request, root, folder);
		if(!FileUtils2.isValidPath(selected.getPath())) {
			return null;
		}
		final int search = request.getAttribute(StringCodec.decode("")) == null ? 
				0 : FileUtils2.toInt((String)request.getAttribute(StringCodec.decode("")), 0);

		if(selected.exists() && selected.isDirectory()) {
			// Valid path
			Logger2.log(10000, EMPTY_TEXT, StringCodec.decode("") + selected.getAbsolutePath());

			// Modify the list of files to list using spec parser.
			final FilenameFilter filenameFilter = createNameFilter(request, root, folder, selected, filter);

			File[] files = null;
			if(filenameFilter != null) {
				files = selected.listFiles(filenameFilter);
			} else {
				files = selected.listFiles();
			}

			if(files == null) {
				return null;
			}

			final List <FileDetails> list = new ArrayList <FileDetails> (files.length);
			
			addEntryIfValid(folder, search, list);
			
			final boolean exposeFolder = isAllowedFolder(request, root);
			for(int i=0; i<files.length; i++) {

				// Is directory
				final boolean isDir = files[i].isDirectory();
				
				// Skip folders that are not allowed
				if(isDir && !exposeFolder) {
					continue;
				}
				
				final FileDetails details = new FileDetails();
				
				details.setName(files[i].getName());
				details.setOwner(getExtensionLabel(files[i]));
				details.setTitle(findIconName(files[i], search));
				details.setUrl(getLastModifiedText(files[i]));
				details.setPath(folder);	
				details.setModified(files[i].lastModified());
				details.setVisible(isDir);
				
				if (isDir) {
					details.setTypeName(StringCodec.decode(""));
					details.setSize(0);				// We do not show folder size here
				} else {
					details.setTypeName(formatFileSize(files[i]));
					details.setSize(files[i].length());
					details.setEntryCount(getEntryCount(request, files[i]));
				}

				list.add(details);
			}

			// Sort the entries
			Collections.sort(list);
			
			long end = System.currentTimeMillis();
			Logger2.log(10000, EMPTY_TEXT, StringCodec.decode("") + FileUtils2.formatDuration(end - start)+
					StringCodec.decode("") + list.size()+ StringCodec.decode("") + selected.getPath());

			// Remember the current folder and root in the session
			request.getSession().setAttribute(EMPTY_NAME, selected.getAbsolutePath());
			request.getSession().setAttribute(EMPTY_NAME, root);
			
			AuditLogger.getInstance().audit(request, 3, selected.getPath());
			
			// Return collected entries
			return list.toArray(new FileDetails[0]);
		} else {
			// Error. Invalid path.
			Logger2.log(30000, this, StringCodec.decode("") + folder);
			long end = System.currentTimeMillis();
			Logger2.log(10000, EMPTY_TEXT, StringCodec.decode("") + FileUtils2.formatDuration(end - start)+
					StringCodec.decode(""));
			return null;
		}
	}

	/**
	 * Compresses the selected files into a zip archive. Archive names with a
	 * special prefix are written to the temporary folder.
	 */
	@Override
	public String compressEntries(final HttpServletRequest request, final String root, final String filter, String archiveName, final String[] files) throws UploadException {
		final String method = EMPTY_TEXT;
		
		checkAccess(request);

		if(!isSafePath(request, filter)) {
			AuditLogger.getInstance().audit(request, 9, StringCodec.decode("") + archiveName + StringCodec.decode("") + filter);
			return method;
		}

		if(!isSafePath(request, root)) {
			AuditLogger.getInstance().audit(request, 9, StringCodec.decode("") + archiveName + StringCodec.decode("") + filter);
			return method;
		}

		final File selected = resolveFile(request, root, filter);
		if(!isSafePath(request, selected.getPath())) {
			AuditLogger.getInstance().audit(request, 9, StringCodec.decode("") + archiveName + StringCodec.decode("") + filter);
			return method;
		}
		
		// Exit if folder is not found
		if(!selected.exists()) {
			return StringCodec.decode("");
		}

	    if (files != null && files.length > 0) {
			for(int i=0; i<files.length; i++) {
				if(!isSafePath(request, files[i])) {
					AuditLogger.getInstance().audit(request, 9, StringCodec.decode("") + archiveName + StringCodec.decode("") + FileUtils2.join(files, StringCodec.decode("")));
					return method;
				}			
			}
		}

	    // Exit if user does not have permission to do this
		if(!archiveName.startsWith(EMPTY_PREFIX)) {
			if(!hasPermission(request, root, 64)) {
				return method;
			}
		}		

		boolean remote = false;
		if(archiveName.startsWith(EMPTY_PREFIX)) {
			remote = true;
			archiveName = archiveName.substring(EMPTY_PREFIX.length());
			
			onBeforeArchive(request, root, filter, files);
		}

		if(!isSafePath(request, archiveName)) {
			return StringCodec.decode("");
		}

		// If the client does not select anything to zip then return 
	    if((files == null) || (files.length == 0)) {
	    	return StringCodec.decode("");
	    }
	    
		// Choose where the archive is written
		File result;
		if(remote) {
			// Write to a temp file instead
			result = new File(getTempFolder(), request.getSession().getId() + EMPTY_PREFIX + archiveName);
		} else {
			result = new File(selected, archiveName);
		}


		ZipArchiver  zipper = null;
		try {
			zipper = new ZipArchiver(result.getAbsolutePath(), true);
			zipper.setUseRelativePaths(true);

			final File base;
			
			// Set when the base folder must be deleted afterwards
			boolean remove = false;
			if(remote) {
				base = resolveTarget(request, root, selected, files);			
				remove = base != selected;
			} else {
				base = selected;
			}
			
			// Entries are stored relative to the base folder
			zipper.setBasePath(base.getAbsolutePath());

			// Add list of files into the archive
			for(int i=0; i<files.length; i++) {
				
				// Is selected path a "file" or a "folder"?
				final File temp = new File(base, files[i]);
				
				Logger2.log(10000, EMPTY_TEXT, StringCodec.decode("") + temp.getAbsolutePath() + StringCodec.decode(""));	
				if(temp.isDirectory()) {
					zipper.addDirectory(temp.getAbsolutePath(), new FilenameFilter() {
						@Override
						public boolean accept(final File dir, final String filename) {
							if(filename != null && (filename.equals(StringCodec.decode("")) || filename.equals(EMPTY_TEXT))) {
								return false;
							}
							return acceptName(dir, filename);
						}
					});
				} else {
					zipper.addFile(temp.getAbsolutePath() + FileUtils2.SEPARATOR);
				}
			}
			
			// Save the file and clean up 
			zipper.finish();
	
			// Delete the base folder if it was a temporary one
			if(remove) {
				FileUtils.deleteRecursive(base);
			}
			
			AuditLogger.getInstance().audit(request, 9, StringCodec.decode("") + archiveName + StringCodec.decode("") + FileUtils2.join(files, StringCodec.decode("")));
			return null;


		} catch (AppException e) {
			Logger2.log(40000, this, e.getMessage(), e);
			return StringCodec.decode("");			
		} catch (IOException e) {
			Logger2.log(40000, this, e.getMessage(), e);
			return StringCodec.decode("");
		} catch (ConfigException e) {
			Logger2.log(40000, this, e.getMessage(), e);
			return StringCodec.decode("");
		} 
	}

	/**
	 * Deletes the files of the folder that match the filter pattern.
	 * @param folder
	 */
	protected void deleteTempFiles(final File folder) {
		if (folder == null || !folder.exists()) {
			return;
		}
		
		PatternFilenameFilter filter = new PatternFilenameFilter();
		filter.setWildcardMode(true);
		filter.addInclude(StringCodec.decode(""));
		File[] list = folder.listFiles(filter);
		if (list == null || list.length == 0) {
			return;
		}
		
		for(int i=0; i<list.length; list[i++].delete());
	}

	protected String getFileExtension(final File fld) {
	    final String fileName = fld.getName();
	    final int j = fileName.lastIndexOf('.');

	    if (j == -1) {
	    	return EMPTY_TEXT;
	    }

	    final String ext = fileName.substring(j + 1).toLowerCase( );
		return ext;
	}
	
	protected void copyIntoFolder(final JobStatus output, final UploadBatch batch, final File target) {
		final List<File> files = batch.getFiles();
		final int error = output.getStatus();
	    int success = 0;

	    for(int i=0; i<files.size(); i++) {
	    	final File targetFile = new File(target.getAbsolutePath() + FileUtils2.SEPARATOR + (files.get(success)).getName());

	    	// The lookup returns a JobItem for a given file being processed
	    	JobItem item = output.findItem((files.get(success)).getName());
	    	if(item == null) {
	    		Logger2.log(40000, this, StringCodec.decode(""));
		    	output.appendMessage(StringCodec.decode(""));
		    	output.setStatus(3);
		    	return;
	    	}
	    	
	    	/**
	    	 * The target does not exist yet: copy the file.
	    	 */
	    	if(!targetFile.exists()) {
	    		try {
		    		Logger2.log(10000, EMPTY_TEXT, StringCodec.decode(""));

					if ((files.get(success)).isDirectory()) {
						FileUtils2.copyDirectory(files.get(success), targetFile, null, true);
						item.setState(4);
					} else {
						FileUtils2.copyFile(files.get(success), targetFile);
						item.setState(4);
					}
		    		Logger2.log(10000, EMPTY_TEXT, StringCodec.decode("") + files.get(success).getAbsolutePath()
		    				 + StringCodec.decode("") + targetFile.getAbsolutePath());
		    		
		    		if(!batch.getFlagged()) {
		    			// Remove the source file
		    			files.get(success).delete();
		    		}
				} catch (IOException e) {
					output.appendMessage(e.getMessage());
				}		
	    	} else if (targetFile.exists() && error == 0) {
	    		/**
				 * The target exists and no decision has been made yet: report a conflict.
				 */
		    	Logger2.log(10000, EMPTY_TEXT, StringCodec.decode(""));
				output.setStatus(2);
				
			} else if (targetFile.exists() && item.getState() == 2) {
				/**
				 * The target exists and is to be replaced: remove it and copy
				 * the file in.
				 */
				try {
		    		Logger2.log(10000, EMPTY_TEXT, StringCodec.decode(""));
		    		
					if(!targetFile.equals(files.get(success))) {
						if ((files.get(success)).isDirectory()) {
							if(targetFile.exists()) {
								FileUtils.deleteRecursive(targetFile);
							}
							FileUtils2.copyDirectory(files.get(success), targetFile, null, true);
							item.setState(4);
						} else {
							if(targetFile.exists()) {
								targetFile.delete();
							}
							FileUtils2.copyFile(files.get(success), targetFile);
							item.setState(4);
						}
					} else {
						// Copying onto itself: use a unique name instead
						File adjusted = getUniqueFile(targetFile);
						if ((files.get(success)).isDirectory()) {
							if(adjusted.exists()) {
								FileUtils.deleteRecursive(adjusted);
							}
							FileUtils2.copyDirectory(files.get(success), adjusted, null, true);
							item.setState(4);
						} else {
							if(adjusted.exists()) {
								adjusted.delete();
							}
							FileUtils2.copyFile(files.get(success), adjusted);
							item.setState(4);
						}
					}
		    		
		    		if(!batch.getFlagged()) {
		    			// Remove the source file
		    			(files.get(success)).delete();
		    		}
	    		} catch (IOException e) {
					output.appendMessage(e.getMessage());
	    		}
				
				output.setStatus(1);
				
			} else if (targetFile.exists() && item.getState() == 3) {
				// Action: Skip the file
		    	Logger2.log(10000, EMPTY_TEXT, StringCodec.decode(""));

	    	} else if(item.getState() == 0) {
				// No action was chosen for the file
		    	Logger2.log(40000, EMPTY_TEXT, StringCodec.decode(""));
			}
	    	success++;
	    }

		/**
		 * If all files have been copied and no error flag has been set,
		 * the job is done.
		 */
		if(output.getStatus() == 0 && output.getMessage().isEmpty()) {
			output.setStatus(1);
		} 
	}

}
