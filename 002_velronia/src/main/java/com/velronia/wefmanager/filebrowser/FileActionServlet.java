package com.velronia.wefmanager.filebrowser;

import com.velronia.ajaxfe.client.ClientException;
import com.velronia.ajaxfe.client.FileFlags;
import com.velronia.ajaxfe.files.FileBrowser;
import com.velronia.ajaxfe.web.AuditLogger;
import com.velronia.sradef.auth.BaseHandler;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.resources.AccessRule;
import com.velronia.util.Base64Files;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileCipher2;
import com.velronia.util.FileUtils;
import com.velronia.util.FileUtils2;
import com.velronia.util.TempFileManager;
import com.velronia.perflog.PerfLog;
import com.velronia.events.EventDispatcher;
import com.velronia.events.StorageMode;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.wefmanager.cache.CacheFolder;
import com.velronia.wefmanager.cache.UserDirectory;
import com.velronia.wefmanager.config.AppConfig;
import com.velronia.wefmanager.model.FileContent;
import com.velronia.wefmanager.mail.AttachmentProcessor;
import com.velronia.wefmanager.recycle.RecycleBinManager;
import com.velronia.wefmanager.support.EmailSender;
import com.velronia.wefmanager.support.LicenseKeyStore;
import com.velronia.wefmanager.actions2.PublicLinkUploadHandler;
import unnamed.StringDecoder;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles file browsing requests: listing folders, showing file details,
 * previewing, renaming, copying, deleting and emailing files.
 */
public class FileActionServlet extends BaseHandler {

	/**
	 * Copy an entry
	 */
	private void copyEntry(final CacheFolder account) {
		final PathInfo info = this.buildContext();
		final boolean isAccessible = account.isAccessibleBy(info.label, AccessRule.ACCESS_EDIT);
		if (!isAccessible) {
			this.showError(StringDecoder.decode(""));
			return;
		}
		final AppConfig config = new AppConfig();
		try {
			final String msg = config.validateCopy(this.request, info.label, info.parentOfDir(), info.file.getName());
			if (msg.startsWith("")) {
				this.showError(msg);
				return;
			}
			final PathInfo parentInfo = info.copy();
			if (parentInfo == null) {
				// We are at root level
				this.listRoots(account);
			} else {
				// We are at some other level
				this.openEntry(account, parentInfo);
			}
			final StringBuffer b = new StringBuffer(StringDecoder.decode(""));
			b.append(info.file.getName());
			AuditLogger.getInstance().logAccess(this.request, 10, b.toString());
			EventDispatcher.getInstance().dispatch(null, info.file, StorageMode.COPY, this.dispatcher.getLoginPage(), ClientAddressResolver.getClientAddress(request), "", null, info.label, 0);
		} catch (final ClientException e) {
			PerfLog.logAt(40000, this, e.getMessage());
			final StringBuffer b = new StringBuffer(StringDecoder.decode(""));
			b.append(e.getMessage());
			this.showError(b.toString());
		}
	}

	/**
	 * Emails a file using the selected mail server settings.
	 */
	private void emailFile() {
		final PathInfo info = this.buildContext();
		final String serverSettingIndex = this.request.getParameter(StringDecoder.decode(""));
		final String emailTo = this.request.getParameter("");
		final String comments = this.request.getParameter("");
		if (emailTo == null || emailTo.trim().length() == 0 || comments == null || comments.trim().length() == 0) {
			this.request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			this.request.setAttribute(StringDecoder.decode(""), this.request.getParameter(StringDecoder.decode("")));
			this.request.setAttribute(StringDecoder.decode(""), info.file.getName());
			this.forwardOrRedirect(StringDecoder.decode(""));
			return;
		}
		final CacheFolder account = this.getAccount();
		if (account == null) {
			this.request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			this.request.setAttribute(StringDecoder.decode(""), this.request.getParameter(StringDecoder.decode("")));
			this.request.setAttribute(StringDecoder.decode(""), info.file.getName());
			this.forwardOrRedirect(StringDecoder.decode(""));
			return;
		}
		final String clientIp = ClientAddressResolver.getClientAddress(this.request);
		// Send as attachment
		final List attachments = new ArrayList(5);
		attachments.add(info.file);
		File scanCopy = null;
		String description = "";
		File compressed = null;
		if (info.file.length() > AttachmentProcessor.getInstance().getMaxSize()) {
			final String file = AttachmentProcessor.getInstance().archiveAndEmail(attachments, clientIp, info.label, account.getName());
			try {
				compressed = File.createTempFile(StringDecoder.decode(""), StringDecoder.decode(""));
			} catch (final IOException e) {
				PerfLog.logAt(40000, this, new StringBuffer(StringDecoder.decode("")).append(e.getMessage()).toString());
				this.showError(StringDecoder.decode(""));
				return;
			}

			// The archive is sent separately, so nothing is attached
			attachments.clear();
			description = new StringBuffer(StringDecoder.decode("")).append(file).toString();
		} else {
			final File copy = this.prepareScanCopy(info);
			if (!copy.equals(info.file)) {
				// A temporary copy was made; attach it instead
				attachments.clear();
				attachments.add(copy);
				// See if this file needs to be deleted later
				if (copy.getAbsolutePath().startsWith(TempFileManager.getInstance().getTempDirectory())) {
					scanCopy = copy;
				}
			}
		}
		String errMsg = null;
		try {
			final String msg = new StringBuffer(StringDecoder.decode("")).append(comments).append(description).append(StringDecoder.decode("")).toString();
			AuditLogger.getInstance().logAccess(this.request, 22, info.file.getAbsolutePath());
			final EmailSender sender = new EmailSender();
			sender.deliver(account.getAlias(), account.getDescription(), emailTo, "", "", serverSettingIndex, msg, attachments, true, true, true);
		} catch (final ErrorCodeException e) {
			PerfLog.logAt(40000, this, new StringBuffer(StringDecoder.decode("")).append(e.getMessage()).toString());
			errMsg = e.getMessage();
		} finally {
			if (scanCopy != null) {
				scanCopy.delete();
			}
		}
		if (compressed != null) {
			compressed.delete();
		}
		// Send result
		if (errMsg == null) {
			this.showMessage(StringDecoder.decode(""));
		} else {
			this.showMessage(StringDecoder.decode(""));
		}
	}

	/**
	 * Display a list of files in the path specified in the URL parameter.
	 */
	private void browse(final CacheFolder account) {
		this.openEntry(account, this.buildContext());
	}

	/**
	 * Preview file
	 */
	private void previewFile() {
		final PathInfo info = this.buildContext();
		final File scanCopy = this.prepareScanCopy(info);
		this.sendFileDefault(scanCopy, true);
		AuditLogger.getInstance().logAccess(this.request, 11, info.file.getAbsolutePath());
		EventDispatcher.getInstance().dispatch(null, info.file, StorageMode.VIEW, this.dispatcher.getLoginPage(), ClientAddressResolver.getClientAddress(request), "", null, info.label, 0);
		if (!scanCopy.equals(info.file) && scanCopy.getAbsolutePath().startsWith(TempFileManager.getInstance().getTempDirectory())) {
			// A temporary copy was made for viewing; remove it and its folder
			FileUtils.deleteTree(scanCopy.getParentFile());
			scanCopy.delete();
		}
	}

	/**
	 * Returns the parent path of the supplied path, encoded if requested.
	 */
	private String parentPath(final String p, final boolean encode) {
		if (p == null) {
			return "";
		}
		if (p.endsWith(StringDecoder.decode(""))) {
			return p;
		}
		final File f = new File(p);
		final String s = f.getParentFile().getPath();
		if (encode) {
			return this.encodeText(s);
		}
		return s;
	}

	/**
	 * Makes a processed temporary copy of the file when the folder requires
	 * it. The copy is returned on success, otherwise the file itself.
	 */
	private File prepareScanCopy(final PathInfo info) {
		PathInfo origInfo = info;
		if (UserDirectory.getInstance().hasAccess(info.label, this.dispatcher.getLoginPage())) {
			if (info.file.isFile()) {
				final File parentFolder = TempFileManager.getInstance().createUniqueDirectory();
				final File scanCopy = new File(parentFolder, info.file.getName());
				try {
					FileUtils2.copyFile(info.file, scanCopy);
					final int returnCode = new FileCipher2().decryptInPlace(scanCopy, LicenseKeyStore.getInstance().getKey());
					if (returnCode == 1) {
						// Success; return the copy
						PerfLog.logAt(10000, this, StringDecoder.decode(""));
						return scanCopy;
					}
					if (returnCode == -4) {
						PerfLog.logAt(30000, this, StringDecoder.decode(""));
					} else {
						PerfLog.logAt(30000, this, new StringBuffer(StringDecoder.decode("")).append(returnCode).append(StringDecoder.decode("")).append(info.file).toString());
					}
				} catch (final IOException e) {
					PerfLog.logAt(30000, this, StringDecoder.decode(""));
				}
			} else {
				PerfLog.logAt(30000, this, StringDecoder.decode(""));
			}
		}
		return origInfo.file;
	}

	/**
	 * Loads the first level folder into the list
	 */
	private void listRoots(final CacheFolder account) {
		FileFlags[] files =  null;
		try {
			files = new FileBrowser().getFileFlags(this.request);
		} catch (final ClientException ce) {
			PerfLog.logAt(40000, this, new StringBuffer(StringDecoder.decode("")).append(account.getName()).toString());
		}
		final List result = new ArrayList();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isSelected()) {
					// Only entries marked as selected are listed
					final String path = files[i].getDisplayName();
					final String encoded = this.encodeText(path);
					FileContent fc = new FileContent();
					fc.setLoaded(false);
					fc.setFilePath(files[i].getPath());
					fc.setResult(encoded);
					result.add(fc);
				}
			}
		}

		// Send result to JSP
		this.request.setAttribute(StringDecoder.decode(""), result);
		this.forwardOrRedirect(StringDecoder.decode(""));
	}

	/**
	 * Decodes the parameter
	 */
	private String decodeParam(final String s) {
		try {
			return new String(Base64Files.decode(s.toCharArray()), "");
		} catch (final UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * Puts a generated token in the request unless the setting is unset, then
	 * forwards.
	 */
	private void issueToken() {
		if (!ServerSettings.getInstance().isUnset("")) {
			this.request.setAttribute(StringDecoder.decode(""), this.generateToken());
		}
		this.forwardOrRedirect(StringDecoder.decode(""));
	}

	/**
	 * Returns an instance of <code>PathInfo</code> constructed using the request
	 * URL parameter.
	 */
	private PathInfo buildContext() {
		final PathInfo info = new PathInfo(this);
		final String files = this.decodeParam(this.request.getParameter(StringDecoder.decode("")));

		// Convert virtual path to real path
		final AppConfig config = new AppConfig();
		info.label = this.stripAfterDollar(files, true);
		info.dirPath = files.substring(info.label.length());
		final File baseDir = config.resolveBaseDir(this.request, info.label);
		info.file = new File(baseDir, info.dirPath.toString());
		info.filePath = files;
		if (baseDir != null && !this.isWithin(baseDir, info.file)) {
			// Paths leaving the base folder resolve to the base folder itself
			info.dirPath = "";
			info.file = baseDir;
			info.filePath = info.label;
		}
		return info;
	}

	/**
	 * Returns true if the file lies inside the base folder or is the folder.
	 */
	private boolean isWithin(final File base, final File file) {
		try {
			final Path basePath = base.toPath().toAbsolutePath().normalize();
			final Path filePath = file.toPath().toAbsolutePath().normalize();
			return filePath.startsWith(basePath);
		} catch (final InvalidPathException e) {
			return false;
		}
	}

	/**
	 * Rename an entry
	 */
	private void renameEntry(final CacheFolder account) {
		final PathInfo info = this.buildContext();

		// Can this account rename from folder?
		final boolean isAccessible = account.isAccessibleBy(info.label, AccessRule.ACCESS_EDIT);
		if (!isAccessible) {
			this.showError(StringDecoder.decode(""));
			return;
		}

		final AppConfig config = new AppConfig();
		final String[] ignoreSet = new String[1];
		ignoreSet[0] = info.file.getName();	 // Ignore names of this file
		try {
			final String newName = new StringBuffer().append(info.file.getName()).append(StringDecoder.decode("")).toString();
			final String msg = config.validateRename(this.request, info.label, info.parentOfDir(), newName, ignoreSet);
			if (msg == null) {
				final PathInfo parentInfo = info.copy();
				if (parentInfo == null) {
					// We are at root level
					this.listRoots(account);
				} else {
					// We are at some other level
					this.openEntry(account, parentInfo);
				}
				final StringBuffer b = new StringBuffer(StringDecoder.decode(""));
				b.append(newName);
				AuditLogger.getInstance().logAccess(this.request, 9, b.toString());
				EventDispatcher.getInstance().dispatch(null, info.file, StorageMode.RENAME, this.dispatcher.getLoginPage(), ClientAddressResolver.getClientAddress(request), "", null, info.label, 0);
			} else {
				this.showError(new StringBuffer(StringDecoder.decode("")).append(msg).toString());
			}
		} catch (final ClientException e) {
			PerfLog.logAt(40000, this, e.getMessage());
			final StringBuffer b = new StringBuffer(StringDecoder.decode(""));
			b.append(e.getMessage());
			this.showError(b.toString());
		}
	}

	/**
	 * Prepares the request attributes for the email form.
	 */
	private void prepareView() {
		final PathInfo info = this.buildContext();
		this.setPathInfo(info);
		this.request.setAttribute(StringDecoder.decode(""), this.request.getParameter(StringDecoder.decode("")));
		this.request.setAttribute(StringDecoder.decode(""), info.file.getName());
		Object sessionValue = this.request.getSession().getAttribute(StringDecoder.decode(""));
		this.request.setAttribute("", sessionValue);
		String desc;
		String emailComment;
		if (info.file.length() > AttachmentProcessor.getInstance().getMaxSize()) {
			desc = new StringBuffer(StringDecoder.decode("")).append(info.file.getName()).toString();
			emailComment = new StringBuffer(StringDecoder.decode("")).append(info.file.getName()).toString();
			this.request.setAttribute(StringDecoder.decode(""), "");
		} else {
			desc = new StringBuffer(StringDecoder.decode("")).append(info.file.getName()).toString();
			emailComment = new StringBuffer().append(info.file.getName()).append(StringDecoder.decode("")).toString();
			this.request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		}
		this.request.setAttribute(StringDecoder.decode(""), desc);
		this.request.setAttribute("", emailComment);
		this.forwardOrRedirect(StringDecoder.decode(""));
	}

	/**
	 * Runs this service
	 */
	@Override
	public boolean checkAccess() {
		// Get a handle on the account
		final CacheFolder account = this.getAccount();
		// Figure out what is to be done
		final String actionParam = this.request.getParameter(StringDecoder.decode(""));

		this.request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		this.request.setAttribute(StringDecoder.decode(""), "");

		if (actionParam != null && actionParam.equals(StringDecoder.decode(""))) {
			this.browse(account);
		} else if (actionParam != null && actionParam.equals(StringDecoder.decode(""))) {
			this.prepareView();
		} else if (actionParam != null && actionParam.equals(StringDecoder.decode(""))) {
			this.previewFile();
		} else if (actionParam != null && actionParam.equals(StringDecoder.decode(""))) {
			this.renameEntry(account);
		} else if (actionParam != null && actionParam.equals(StringDecoder.decode(""))) {
			this.copyEntry(account);
		} else if (actionParam != null && actionParam.equals(StringDecoder.decode(""))) {
			this.emailFile();
		} else if (actionParam != null && actionParam.equals(StringDecoder.decode(""))) {
			this.issueToken();
		} else if (actionParam != null && actionParam.equals(StringDecoder.decode(""))) {
			this.deleteEntry(account);
		} else if (actionParam != null && actionParam.equals(StringDecoder.decode(""))) {
			this.startSession(account);
		} else {
			this.listRoots(account);
		}
		return true;
	}

	/**
	 * Returns the part of String from start to the index value of the first
	 * occurrence of the dollar sign, including it if requested. If no such
	 * character occurs in str, then return the complete String. An empty
	 * String is returned, if the input String is null.
	 */
	private String stripAfterDollar(final String str, final boolean appendDolor) {
		if (str == null) {
			return "";
		} else {
			final int index = str.indexOf('$');
			if (index > 0) {
				return str.substring(0, appendDolor ? index + 1 : index);
			}
		}
		return str;
	}

	/**
	 * Creates a random, timed token
	 */
	private String generateToken() {
		final String validValues = StringDecoder.decode("");
		final char[] validChars = validValues.toCharArray();
		final int key = FileUtils2.randomInt(0, Integer.MAX_VALUE);

		final long unique = key * 4931L;

		// Generate a bunch of random characters (they may repeat)
		final StringBuffer b = new StringBuffer();
		int loop = 0;
		while (loop < 20) {
			b.append(validChars[FileUtils2.randomInt(0, validChars.length - 1)]);
			loop++;
		}

		// The timestamp is set once and reused afterwards
		if (System.getProperty(StringDecoder.decode("")) == null) {
			System.setProperty(StringDecoder.decode(""), "" + System.currentTimeMillis());
		}
		final String timestamp = System.getProperty(StringDecoder.decode(""));

		// Four parts: number, random characters, their hash, timestamp
		b.append(StringDecoder.decode("")).append(timestamp);
		final StringBuffer tokenBuffer = new StringBuffer();
		tokenBuffer.append(unique);
		tokenBuffer.append("");
		tokenBuffer.append(b.toString());
		tokenBuffer.append("");
		tokenBuffer.append(b.toString().hashCode() * 4999L);
		tokenBuffer.append("");
		tokenBuffer.append(timestamp);

		return tokenBuffer.toString();
	}

	/**
	 * Deletes a file or a folder
	 */
	private void deleteEntry(final CacheFolder account) {
		final PathInfo info = this.buildContext();

		// Can this user delete from folder?
		final boolean isAccessible = account.isAccessibleBy(info.label, AccessRule.ACCESS_DELETE);
		if (!isAccessible) {
			this.showError(StringDecoder.decode(""));
			return;
		}

		// See if delete should simply mark it in recycle bin
		RecycleBinManager.getInstance().recycleOrDelete(account.getName(), info.label, info.file, true);
		final StringBuffer b = new StringBuffer(StringDecoder.decode(""));
		b.append(info.file.getName());
		AuditLogger.getInstance().logAccess(this.request, 4, b.toString());
		EventDispatcher.getInstance().dispatch(null, info.file, StorageMode.DELETE, this.dispatcher.getLoginPage(), ClientAddressResolver.getClientAddress(request), "", null, info.label, 0);
		final PathInfo parentInfo = info.copy();
		if (parentInfo == null) {
			// We are at root level
			this.listRoots(account);
		} else {
			// We are at some other level
			this.openEntry(account, parentInfo);
		}
	}

	/**
	 * Forwards execution to the page which shows the error message.
	 */
	private void showError(final String msg) {
		this.request.setAttribute(StringDecoder.decode(""), msg);
		this.forwardOrRedirect(StringDecoder.decode(""));
	}

	/**
	 * Forwards execution to the page which shows the specified message.
	 */
	private void showMessage(final String msg) {
		this.request.setAttribute(StringDecoder.decode(""), msg);
		this.forwardOrRedirect(StringDecoder.decode(""));
	}

	private void startSession(final CacheFolder account) {
		final PathInfo info = this.buildContext();
		this.request.getSession().setAttribute("", info.file.getAbsolutePath());
		this.request.getSession().setAttribute("", info.label);
		final PublicLinkUploadHandler plub = new PublicLinkUploadHandler();
		plub.setRequest(this.request);
		plub.setResponse(this.response);
		plub.setPort(this.getPort());
		plub.setDispatcher(this.dispatcher);
		plub.checkAccess();
		AuditLogger.getInstance().logAccess(this.request, 12, info.file.getAbsolutePath());
		this.browse(account);
	}

	/**
	 * Lists the files in the specified folder; the result is sent to the
	 * browse page.
	 */
	private void listFiles(final File directory, final String label, final String trimmedPath) {
		final File[] files = directory.listFiles();
		if (files != null) {
			Arrays.sort(files);
		}
		final List result = new ArrayList();
		final AppConfig config = new AppConfig();
		final boolean isShowFolders = config.showsFolders(this.request, label);

		// First list the folders
		if (isShowFolders) {
			this.addEntries(trimmedPath, files, result, false);
		}

		// Now list the files
		this.addEntries(trimmedPath, files, result, true);
		this.setPathInfo(this.buildContext());
		// Send result to JSP
		this.request.setAttribute(StringDecoder.decode(""), result);
		this.forwardOrRedirect(StringDecoder.decode(""));
	}

	/**
	 * Parses all the files and stores them as <code>FileContent</code> objects
	 * in the passed in <code>result</code> parameter. Only those that match the
	 * supplied display preference (file or folder) are added to <code>result</code>;
	 * all others are ignored.
	 * <p>
	 * The file path/name is encoded as it will be used in future URLs.
	 *
	 * @param showFiles if <code>true</code>, only files are put in the result.
	 *   If <code>false</code>, only folders are put in the result.
	 */
	private void addEntries(final String srcPath, final File[] files, final List<FileContent> result, final boolean showFiles) {
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile() == showFiles) {
				final String path = new StringBuffer().append(srcPath).append("").append(files[i].getName()).toString();
				final String enc = this.encodeText(path);
				final FileContent file = new FileContent();
				file.setLoaded(showFiles);
				file.setFilePath(files[i].getName());
				file.setResult(enc);
				result.add(file);
			}
		}
	}

	/**
	 * Shows additional information about a file.
	 */
	private void showFileInfo(final File file, final String label, final String path) {
		this.request.setAttribute(StringDecoder.decode(""), path);
		this.request.setAttribute(StringDecoder.decode(""), file);
		this.request.setAttribute("", file.getName());
		this.request.setAttribute(StringDecoder.decode(""), FileUtils2.sizeValue(file.length()) + StringDecoder.decode("") + FileUtils2.sizeUnit(file.length()) + StringDecoder.decode(""));
		this.request.setAttribute(StringDecoder.decode(""), FileUtils2.formatDate(file.lastModified()));
		if (file.getName().toLowerCase().endsWith(StringDecoder.decode(""))) {
			this.request.setAttribute(StringDecoder.decode(""), "");
		} else {
			this.request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		}
		final AppConfig config = new AppConfig();
		this.request.setAttribute(StringDecoder.decode(""), config.hasAccess(this.request, label, 2) + "");
		this.setPathInfo(this.buildContext());
		this.forwardOrRedirect(StringDecoder.decode(""));
	}

	/**
	 * Sets the parent-path and path attributes used by the browse page.
	 */
	private void setPathInfo(final PathInfo info) {
		if (info.dirPath.trim().length() == 0) {
			// At the top level
			this.request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		} else {
			final StringBuffer b = new StringBuffer(StringDecoder.decode(""));
			b.append(this.parentPath(info.filePath, true));
			this.request.setAttribute(StringDecoder.decode(""), b.toString());
		}
		this.request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
	}

	/**
	 * Opens an entry...depending on whether it's a file or a folder, either the
	 * contents are listed or a screen to display information about the file is
	 * shown.
	 */
	private void openEntry(final CacheFolder account, final PathInfo info) {
		if (info.file.isDirectory()) {
			final AppConfig config = new AppConfig();
			if (config.hasAccess(this.request, info.label, 2)) {
				this.request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
				this.request.setAttribute(StringDecoder.decode(""),
						new StringBuffer(StringDecoder.decode(""))
							.append(this.request.getParameter(StringDecoder.decode("")))
							.toString());
			}
			this.listFiles(info.file, info.label, info.filePath);
			AuditLogger.getInstance().logAccess(this.request, 3, info.file.getAbsolutePath());
		} else if (info.file.isFile()) {
			// Show more info about a file
			this.showFileInfo(info.file, info.label, this.request.getParameter(StringDecoder.decode("")));
		} else {
			PerfLog.logAt(40000, this, new StringBuffer(StringDecoder.decode("")).append(info.filePath).toString() );
			this.listRoots(account);
		}
	}

	/**
	 * Returns the account folder that is associated with the current session
	 */
	private CacheFolder getAccount() {
		// Determine the current user
		final String cookie = this.dispatcher.getLoginPage();
		return UserDirectory.getInstance().findFolder(cookie);
	}

	/**
	 * Encodes the text so it can be used in URLs
	 */
	private String encodeText(final String s) {
		try {
			return new String(Base64Files.encode(s.getBytes("")));
		} catch (final UnsupportedEncodingException e) {
			return s;
		}
	}

}
