package com.velronia.wefmanager.webdav;

import com.velronia.errors.AppException;
import com.velronia.util.FileUtils;
import com.velronia.util.FileUtils2;
import com.velronia.util.FlaggedEntry;
import com.velronia.util.TempFileManager;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.model.Settings;
import com.velronia.sradef.resource.AccessRight;
import com.velronia.sradef.resource.FileResource;
import com.velronia.wefmanager.cache.ArchiveFolder;
import com.velronia.wefmanager.cache.ArchiveRegistry;
import com.velronia.wefmanager.cache.CacheItem;
import com.velronia.wefmanager.cache.UserFlags;
import com.velronia.wefmanager.recyclebin.RecycleBin;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.WebResourceRoot;

public class WebdavResource extends FileResource {
	private CacheItem sharedFolder;
	protected String sessionKey;
	private static final String LOG_CATEGORY = "SynaManWebResource";
	private static final String HOME_FOLDER_NAME = "Home";
	private static final String TEMP_FOLDER_ATTRIBUTE = "TempFolderForWebdavRoot";
	private boolean isUserHome; 


	/*
	 * Name of the readme file placed in the session root folder,
	 * taken from a system property.
	 */
	public static String getReadmeFilename() {
		return System.getProperty("dummy.readme.filename.for.mapped.drives", unnamed.L.m(""));
	}
	

	/**
	 * Deletes session temp folders older than the given number of days.
	 */
	public static void deleteOldTempFolders(final int days) {
		try {
			File fBase = new File(TempFileManager.getInstance().getTempDir(), unnamed.L.m(""));
			if (! fBase.exists()) {
				return;
			}
			
			final long timestampMax = System.currentTimeMillis() - ((long) days * 24 * 60 * 60 * 1000);  
			File[] list = fBase.listFiles(
				new FilenameFilter() {
					
					/* (non-Javadoc)
					 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
					 */
					@Override
					public boolean accept(File path, String filename) {
						try {
							long t = FileUtils2.parseTimestamp(filename);
							if (t < timestampMax) {
								return true;
							}
							return false;
						} catch (AppException e) {
							return false;
						}
					}
				});
			
			for (int i = 0; i < list.length; i++) {
				File f = list[i];
				if (f.isDirectory()) {
					FileUtils.deleteRecursive(f);
				}
			}
		} catch (Throwable t) {
			Logger2.log(30000, LOG_CATEGORY, unnamed.L.m(""));
		}
	}
		
	/**
	 * Returns the file under "config", writing it first when it does not exist.
	 */
	private File getOrCreateConfigFile() {
		File f = new File("config", unnamed.L.m(""));
		if (f.exists()) {
			return f;
		}
		
		FileUtils2.writeFile(f, unnamed.L.m(""));
		return f;
	}
	
	/**
	 * Writes the readme file in the folder <code>dest</code>, with the text
	 * of a file from the config path when that file exists.
	 */
	protected void writeReadme(File dest) {
		String readmeFile = getReadmeFilename();
		String s = unnamed.L.m("");
		File motd = new File(ServerSettings.getInstance().getConfigFilePath(), unnamed.L.m(""));
		if (motd.exists()) {
			try {
				s = FileUtils2.readFileText(motd);
			} catch (IOException e) {
				Logger2.log(30000, this, unnamed.L.m("") + motd + unnamed.L.m("") + e.getMessage());
			}
		}
		
		FileUtils2.writeFile(new File(dest, readmeFile), s);
	}
	

	/**
	 * Creates the session's root folder with a "Home" folder and one folder
	 * per shared folder, then places the readme file in it.
	 */
	private File createTempFolder(HttpServletRequest request, ArchiveFolder folder) {
		
		// Make sure that the parent directory exists
		File tempDir = new File(TempFileManager.getInstance().getTempDir(), unnamed.L.m(""));
		if (! tempDir.exists()) {
			tempDir.mkdirs();
		}
		boolean isArchiveOverallEncrypted = Settings.getInstance().getBoolean("atRestEncryption");
		boolean leaveOutEncryptedItems = true;
		if (isArchiveOverallEncrypted) {
			leaveOutEncryptedItems = false;
		}
		// Folder name is the current time followed by a random suffix
		File tmp = new File(tempDir, System.currentTimeMillis() + "" + FileUtils2.randomString(5));
		List<UserFlags> listFolder = folder.getEntries();
		List<CacheItem> listFast = ArchiveRegistry.getInstance().getItems();

		// Add Home folder
		if (leaveOutEncryptedItems || !(folder.isActive())) {
			File h = new File(tmp, HOME_FOLDER_NAME);
			h.mkdirs();
		}
		
		for (CacheItem item: listFast) {
			if (leaveOutEncryptedItems || !(item.isVisible())) {
				File _f = new File(tmp, item.getName());
				_f.mkdirs();
			}
		}

		for (UserFlags item: listFolder) {
			CacheItem cacheItem = ArchiveRegistry.getInstance().find(item.getName());
			if (leaveOutEncryptedItems || (cacheItem != null && !(cacheItem.isVisible()))) {
				File _f = new File(tmp, item.getDescription());
				_f.mkdirs();
			}
		}

		// Place a readme file
		writeReadme(tmp);
		
		Logger2.log(10000, LOG_CATEGORY, unnamed.L.m("") + tmp);
		
		return tmp;
	}

	/**
	 * Checks whether the session's user may access the path in the given mode.
	 */
	public boolean checkAccess(HttpServletRequest request, String absolutePath, AccessRight level) {
		String[] paths = FileUtils2.splitPath(absolutePath); 
		int length = 0;
		if (paths != null) {
			length = paths.length; 
	
		}
		// These modes are refused at the top level
		if (level == AccessRight.WRITE || level == AccessRight.CREATE || level == AccessRight.READ || level == AccessRight.DELETE) {
			if (length <= 1) {
				Logger2.log(10000, LOG_CATEGORY, unnamed.L.m("") + absolutePath);
				return false;
			}
		}
		if (isUserHome) {
			return true;
		}
		String sessionKey = (String) request.getSession().getAttribute("");
		ArchiveFolder folder = ArchiveRegistry.getInstance().findFolder(sessionKey);
		
		if (sharedFolder == null) {
			return false;
		}
		
		if (sharedFolder.isDirectory()) {
			return true;
		}
	
		boolean allowed = folder.allowsAccess(sharedFolder.getAlias(), level);
		Logger2.log(10000, LOG_CATEGORY, unnamed.L.m("") + allowed + unnamed.L.m("") + level + unnamed.L.m("") + absolutePath);
		return allowed;
	}

	/**
	 * Resolves the base folder and the file for the requested path.
	 */
	@Override
	protected void initialize(HttpServletRequest request, String path) throws AppException {
	
		String setting = System.getProperty(unnamed.L.m(""), "false");
		if (setting.equals(unnamed.L.m(""))) {
			if (path.equals(unnamed.L.m(""))) {
				String header = request.getHeader(unnamed.L.m(""));
				if (header != null && header.toLowerCase().indexOf(unnamed.L.m("")) >= 0) {
					// Only the config file is served for this request
					this.baseFile = getOrCreateConfigFile();
					this.file = baseFile;
					return;
				}
			}
		}
		sessionKey = (String) request.getSession().getAttribute("");
		ArchiveFolder folder = ArchiveRegistry.getInstance().findFolder(sessionKey);
		
		/*
		 *  An empty path is the session root: reuse its temp folder
		 *  or create one on first access.
		 */
		if ((path == null) || (path.equals("")) || (path.trim().length() == 0)) {
			File tmpRoot = (File) request.getSession().getAttribute(TEMP_FOLDER_ATTRIBUTE);
			
			if (tmpRoot == null) {
				tmpRoot = createTempFolder(request, folder);
				request.getSession().setAttribute(TEMP_FOLDER_ATTRIBUTE, tmpRoot);
			}

			baseFile = tmpRoot.getAbsoluteFile();
			this.file = baseFile;
			return;
		}
    	
    	if (path.startsWith("")) {
    		path = path.substring(1);
    	}
    	
    	/*
         * Split the path into parts: the first part names the Home folder,
         * the readme file or a shared folder, the remaining parts constitute
    	 * a relative path under it
    	 */
    	String[] parts = FileUtils2.splitPath(path);

		if (parts[0].equals(HOME_FOLDER_NAME)) {
			baseFile = folder.getDirectory();
			isUserHome = true;
		} else {
			if (parts[0].equals(getReadmeFilename())) {
				// The readme file in the session root
				File tmpRoot = (File) request.getSession().getAttribute(TEMP_FOLDER_ATTRIBUTE);
				baseFile = new File(tmpRoot, getReadmeFilename());
				this.file= baseFile;
				return;
			} else {
		    	sharedFolder = ArchiveRegistry.getInstance().findItem(parts[0], folder.getName());
		    	if (sharedFolder == null) {
		    		throw new AppException(unnamed.L.m("") + folder.getName() + unnamed.L.m("") + parts[0], 20001);
		    	}
				baseFile = new File(sharedFolder.getRootPath());
			}
		}
    	
    	StringBuffer names = new StringBuffer();
        for (int I = 1; I < parts.length; I++) {
        	if (I > 1) names.append("");
        	names.append(parts[I]);
        }
        File candidate = new File(baseFile, names.toString());
        if (!isWithinBase(baseFile, candidate)) {
        	throw new AppException("Path is outside of the base folder: " + path, 20001);
        }
        file = candidate;
        Logger2.log(10000, LOG_CATEGORY, unnamed.L.m("") + path + unnamed.L.m("") + baseFile + unnamed.L.m("") + file);
	}

	/**
	 * Tells whether <code>f</code> lies in or below the folder <code>base</code>.
	 */
	private static boolean isWithinBase(File base, File f) {
		Path basePath = base.toPath().toAbsolutePath().normalize();
		Path filePath = f.toPath().toAbsolutePath().normalize();
		return filePath.startsWith(basePath);
	}

	/**
	 * Moves the file to the recycle bin
	 */
	@Override
	public boolean delete() {
		String folderName;
		if (isUserHome) {
			folderName = "SYNAMAN_USER_HOME";
		} else {
			 if (sharedFolder ==null) {
		    	Logger2.log(40000, this, unnamed.L.m("") + file);
				return false;
			 }
			 folderName = sharedFolder.getDisplayName();
		}
		
		FlaggedEntry out = RecycleBin.getInstance().delete(sessionKey, folderName, file, true);
		if (out == null || out.getCount() <= 0 ) {
			return false;
		} 
		
		return true;
	}

	public WebdavResource(HttpServletRequest request, WebResourceRoot root, String path) throws AppException {
		super(request, root, path);
	}



	
}
