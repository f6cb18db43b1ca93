/*
 * Maps transfer requests to local files. Each lookup first checks the user's level through
 * UserManager and fetches that user's CacheFolder. It then checks the folder's download or upload
 * rule for the name FileEntry.baseName takes from the requested path and finds the matching
 * FileEntry. Finally it resolves the FileEntry.suffixOf part under the entry's local directory and
 * rejects anything that lands outside it. A failure at any step returns null.
 */
package com.velronia.wefmanager.transfer;

import com.velronia.util.TempFileManager;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.UserManager;
import com.velronia.sradef.resources.AccessRule;
import com.velronia.transfer.FileFactory;
import com.velronia.wefmanager.actions2.FileUploadHandler;
import com.velronia.wefmanager.cache.CacheFolder;
import com.velronia.wefmanager.cache.FileEntry;
import com.velronia.wefmanager.cache.UserDirectory;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

public class FileResolver implements FileFactory {

	/**
	 * The resolved file must already exist; otherwise the miss is logged at level 40000 and null
	 * is returned.
	 */
	@Override
	public File createTempFile(String username, String password, String fullpathname) {
		CacheFolder folder = findTarget(username, password);
		if (folder == null) {
			return null;
		}

		String filename = FileEntry.baseName(fullpathname);

		// Depending on the entry, we return either the file itself or a temporary copy
		if (folder.isAccessibleBy(filename, AccessRule.DOWNLOAD)) {
			FileEntry entry = UserDirectory.getInstance().findEntry(filename, folder);
			if (entry != null) {
				String parentFolderName = FileEntry.suffixOf(fullpathname);
				File localFile = new File(entry.getLocalPath(), parentFolderName);
				if (isInside(new File(entry.getLocalPath(), ""), localFile) == false) {
					return null;
				}
				if (localFile.exists() == false) {
					PerfLog.logAt(40000, this, StringDecoder.decode("") + fullpathname + StringDecoder.decode("") + username + StringDecoder.decode(""));
					return null;
				}

				// For read-only entries, FileUploadHandler.transferFile copies the file into a
				// fresh unique temporary directory and the caller receives only that copy, which
				// is scheduled for deletion at JVM exit. Other entries are returned as the stored
				// file.
				if (entry.isReadOnly()) {
					File tempFolder = TempFileManager.getInstance().createUniqueDirectory();
					File tempFile = new File(tempFolder, localFile.getName());

					FileUploadHandler handler = new FileUploadHandler();
					handler.transferFile(filename, localFile, tempFile);

					tempFile.deleteOnExit();
					return tempFile;

				} else {
					return localFile;
				}
			}

		}
		return null;

	}

	/**
	 * Unlike createTempFile, this makes no existence check, so the returned path may name a file
	 * that does not exist yet.
	 */
	@Override
	public File createFile(String username, String password, String fullpathname) {
		CacheFolder folder = findTarget(username, password);
		if (folder == null) {
			return null;
		}

		String filename = FileEntry.baseName(fullpathname);

		// Depending on the permissions of the user, we return the file itself
		if (folder.isAccessibleBy(filename, AccessRule.UPLOAD)) {
			FileEntry entry = UserDirectory.getInstance().findEntry(filename, folder);
			if (entry != null) {
				String parentFolderName = FileEntry.suffixOf(fullpathname);
				File localFile = new File(entry.getLocalPath(), parentFolderName);
				if (isInside(new File(entry.getLocalPath(), ""), localFile) == false) {
					return null;
				}
				return localFile;
			}

		}
		return null;

	}

	/**
	 * Compares canonical paths, which resolve . and .. segments. It also requires a separator
	 * right after the base, so a sibling directory that shares the prefix is rejected: base
	 * /data/ab accepts /data/ab/x but not /data/abc/x. An IOException during resolution counts as
	 * outside.
	 */
	private static boolean isInside(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.equals(basePath) || filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Any user level above zero gets the folder registered under the username; zero or below
	 * yields null. The request argument is passed as null.
	 */
	private CacheFolder findTarget(String username, String password) {
		int access = UserManager.getInstance().getUserLevel(username, password, (HttpServletRequest) null);
		if (access > 0) {
			return UserDirectory.getInstance().findFolder(username);
		} else {
			return null;
		}
	}

	/**
	 * Logs at level 40000 and returns null on every call.
	 */
	@Override
	public File createSizedFile(int suffix, long expectedSize, String fullName) {
		PerfLog.logAt(40000, this, StringDecoder.decode(""));
		return null;
	}

}
