package com.velronia.wefmanager.config;

import com.velronia.ajaxfe.client.ClientException;
import com.velronia.ajaxfe.client.FileFlags;
import com.velronia.ajaxfe.files.FileBrowser;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.FileUtils2;
import com.velronia.util.TempFileManager;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

/**
 * The file browser's settings and checks for the folders (labels) of the
 * session's account: base folders, access flags, copy and rename.
 */
public class AppConfig extends FileBrowser {

	/** folder of the files kept for a session (named by the session id) */
	public static final String TEMP_DIR = TempFileManager.getInstance().getTempDirectory();

	/** folder of the uploaded files offered for download (named by session id and key) */
	public static final String UPLOAD_DIR = TEMP_DIR;

	/**
	 * Puts the file into the copy selection.
	 * @return the names not found, or a message with the number of files added
	 */
	public String validateCopy(HttpServletRequest request, String label, String folder, String name) throws ClientException {
		return addToSelection(true, request, label, folder, new String[] { name });
	}

	/**
	 * Renames the file ignoreSet[0] in the folder to newName.
	 * @return null on success, otherwise the description of the failure
	 */
	public String validateRename(HttpServletRequest request, String label, String folder, String newName, String[] ignoreSet) throws ClientException {
		String msg = renameEntry(request, label, folder, ignoreSet[0], newName);
		return msg == null || msg.equals(BLANK_PATH) ? null : msg;
	}

	/** the folder in the local file system of the label */
	public File resolveBaseDir(HttpServletRequest request, String label) {
		return getBaseDir(request, label);
	}

	/** true if the label's folder lists its sub folders */
	public boolean showsFolders(HttpServletRequest request, String label) {
		return hasPermission(request, label, FileFlags.FLAG_FOLDER);
	}

	/** true if the label carries the permission flag for the user */
	public boolean hasAccess(HttpServletRequest request, String label, int permission) {
		return hasPermission(request, label, permission);
	}

	/** at most max bytes of the file, blank when it can't be read */
	public String readText(File file, int max) {
		try {
			return FileUtils2.readText(file.getPath(), max);
		} catch (ErrorCodeException e) {
			return BLANK_TEXT;
		}
	}
}
