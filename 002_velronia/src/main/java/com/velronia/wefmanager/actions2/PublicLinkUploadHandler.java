/*
 * Handles uploads for public-link sessions and shared-folder sessions as a subclass of
 * UploadAction, which calls back into the overridden checkAccess, buildTargetFile and
 * afterFileSaved. checkAccess runs the gates in order: CSRF token, mounting-point grant, quota,
 * optional delay. It then hands the request to processUploadDefault, and for each stored file
 * sends a notification e-mail and fires listeners. buildTargetFile decides per file whether the
 * name is denied, renamed, blocked by a lock or stamped, and it records an audit event.
 * afterFileSaved virus-scans and encrypts each stored file. State moves between calls through
 * session and request attributes such as CurrentMountingPoint and LastUploadRequestTime.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.ajaxfe.logging.ActivityLogger;
import com.velronia.audit.AuditDispatcher;
import com.velronia.audit.FileOperation;
import com.velronia.common.session.SessionEntry;
import com.velronia.common.session.SessionRegistry;
import com.velronia.cache2.CacheStore;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.errors.ConfigException;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileCipher2;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.fileops.FileInspector;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.actions.UploadAction;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.metadata.FileInfo;
import com.velronia.wefmanager.cache.CacheFolder;
import com.velronia.wefmanager.cache.FolderGrant;
import com.velronia.wefmanager.cache.FileEntry;
import com.velronia.wefmanager.cache.UserDirectory;
import com.velronia.wefmanager.tree.DirectoryTreeFormatter;
import com.velronia.wefmanager.core.DfdHolderStore;
import com.velronia.wefmanager.core.ExtensionFilter;
import com.velronia.wefmanager.core.FileDescriptor;
import com.velronia.wefmanager.event.ListenerRegistry;
import com.velronia.wefmanager.model.LicenseState;
import com.velronia.wefmanager.model.ListItem;
import com.velronia.wefmanager.scanner.AntiVirusConfig;
import com.velronia.wefmanager.scanner.ScanResult;
import com.velronia.wefmanager.support.AlertMailer;
import com.velronia.wefmanager.support.EmailSender;
import com.velronia.wefmanager.support.FileLockEntry;
import com.velronia.wefmanager.support.FileLockRegistry;
import com.velronia.wefmanager.support.LicenseKeyStore;
import com.velronia.wefmanager.support.SessionManager;
import com.velronia.wefmanager.support.UploadCsrfManager;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Handler object for File uploads
 * 
 */
public class PublicLinkUploadHandler extends UploadAction {

	/**
	 * Log tag shared by the token checks in isValidCsrfToken and by the encryption success message
	 * in afterFileSaved.
	 */
	private static final String	CSRF_LOG_TAG				= "UploadCsrf";
	/**
	 * Session key holding the time of the last completed upload as a decimal string of epoch
	 * milliseconds. checkAccess writes it after a successful upload, and isValidCsrfToken reads it
	 * to allow a reused token.
	 */
	private static final String	LAST_UPLOAD_TIME_KEY	= "LastUploadRequestTime";

	/*
	 * (non-JavaDoc)
	 * @see com.velronia.sradef.actions.UploadAction#buildTargetFile(java.lang.String, java.lang.String, java.lang.String, java.lang.StringBuffer)
	 */
	@Override
	protected File buildTargetFile(String targetDir, String fileName, String contentType, StringBuffer message) {

		// Writes the full parameter dump at level 10000 before any check, so denied names are
		// still traced.
		Logger2.log(10000, "FileUpload", dumpParameters());

		// The file name must resolve to a location inside the target folder
		if (null == fileName || !isInsideDirectory(targetDir, fileName)) {
			// The message buffer receives the offending name so the caller can report it alongside
			// the sentinel file name.
			message.append(fileName);
			// Returns a sentinel path instead of null; callers tell a denial from a real target by
			// this fixed name.
			return new File("__FILENAME_DENIED_BY_RULES");
		}

		// Check for invalid file name
		if (ServerSettings.getInstance().getLong("harmfulExtAction", 0L) == 1) {
			// The harmfulExtAction setting selects the response to a name the ExtensionFilter
			// accepts. With 1, the name gets a suffix and the upload continues under it; with 2,
			// the upload is denied; with any other value, no extension check is done.
			if (ExtensionFilter.getInstance().accepts(new File(fileName))) {

				// Alert type 7 carries the file name and the link creator resolved by
				// getPublicLinkCreatorName, which falls back to the session owner when nobody is
				// logged in.
				AlertMailer.getInstance().notifyRequest(request, 7, unnamed.A.j("") + fileName + unnamed.A.j(""), getPublicLinkCreatorName());
				// The renamed file keeps the original name as a prefix inside targetDir, so the
				// audit and lock checks below are skipped for it.
				return new File(targetDir, fileName + unnamed.A.j(""));
			}
		} else if (ServerSettings.getInstance().getLong("harmfulExtAction", 0L) == 2) {
			if (ExtensionFilter.getInstance().accepts(new File(fileName))) {

				AlertMailer.getInstance().notifyRequest(request, 7, unnamed.A.j("") + fileName + unnamed.A.j(""), getPublicLinkCreatorName());
				// Unlike mode 1, the caller receives both the name and a reason in the message
				// buffer.
				message.append(fileName + unnamed.A.j(""));
				return new File("__FILENAME_DENIED_BY_RULES");
			}
		}

		// Check that the file is not checked out by someone else
		if (ServerSettings.getInstance().isUnset("overwriteExistingFileWhenUploading") && ServerSettings.getInstance().isUnset("fileLockingEnabled")) {
			// The lock lookup only runs when isUnset reports true for both
			// overwriteExistingFileWhenUploading and fileLockingEnabled.
			FileLockEntry lockInfo = FileLockRegistry.getInstance().getLock(new File(targetDir, fileName));
			if (null != lockInfo) {
				String currentUser = dispatcher.getLoginPage();
				// Without a logged-in user, no lock is treated as foreign. User names are compared
				// ignoring case.
				if (null != currentUser && !lockInfo.getUserName().equalsIgnoreCase(currentUser)) {

					CacheFolder profile = UserDirectory.getInstance().findFolder(lockInfo.getUserName());
					// A lock whose owner has no profile does not block the upload. Only a
					// resolvable owner yields the __ALREADY_CHECKED_OUT sentinel, which
					// checkAccess later skips when sending notifications.
					if (null != profile) {
						message.append(fileName + (unnamed.A.j("") + profile.getDisplayName() + unnamed.A.j("")));
						return new File("__ALREADY_CHECKED_OUT");
					}
				}
			}
		}

		// Record the upload in the access log
		String inhouseUser = (hasSelectedPublicLink() ? "" : "") + request.getHeader(unnamed.A.j(""));

		// Every name that passes the checks above is audited as an UPLOAD. The acting user falls
		// back to the public-link creator alias from getNotifyRecipient when no login name exists.
		AuditDispatcher.getInstance().notifyListeners(null, new File(targetDir, fileName), FileOperation.UPLOAD, dispatcher.getLoginPage() == null ? getNotifyRecipient() : dispatcher.getLoginPage(), ClientAddressResolver.getClientAddress(request), inhouseUser, getEndUserEmail(), getMountingPoint(), 0);

		// Image content and the isUnset overwrite setting both defer to the base class. Only when
		// neither applies does an existing file get a stamped name instead of being replaced.
		if ("image".equals(contentType)) {
			return super.buildTargetFile(targetDir, fileName, contentType, message);
		} else if (ServerSettings.getInstance().isUnset("overwriteExistingFileWhenUploading")) {
			return super.buildTargetFile(targetDir, fileName, contentType, message);
		}

		// The stamped name from insertStamp is used for a name that already exists in targetDir,
		// so an earlier upload is kept.
		if (new File(targetDir, fileName).exists()) {

			// Create a new file
			return new File(insertStamp(fileName));
		} else {

			// Standard behavior
			return super.buildTargetFile(targetDir, fileName, contentType, message);
		}
	}

	/**
	 * Builds and sends the upload e-mail for one stored file. Shared-folder sessions (a
	 * SessionRecord under QSFolderName4Upload) notify the folder owner's alias with accessType 3.
	 * Public-link sessions (no such record) notify every enabled recipient of the matching
	 * FileEntry, plus the link creator, with accessType 4.
	 */
	public void sendUploadNotification(String mountingPoint, File file, boolean isNewFile, long uploadTimeInMillis, String comment) {

		// Sends the upload notification e-mail
		SessionManager.SessionRecord qsUser = (SessionManager.SessionRecord) request.getSession().getAttribute("QSFolderName4Upload");
		boolean isInHouseUser = request.getSession().getAttribute("InhouseUserUploadingFileForQS") == null ? false : true;
		// In-house uploaders never trigger mail. checkAccess clears this marker only after all
		// files of the request are processed.
		if (isInHouseUser) {
			return;
		}

		StringBuffer to = new StringBuffer();
		String fromMountBy = null;
		int accessType = 0;
		String ownerID = null;
		String userName = null;

		if (qsUser == null) {

			accessType = 4;
			String currentUser = dispatcher.getLoginPage();
			if (null == currentUser) {
				currentUser = (String) request.getSession().getAttribute("PLC_USER_NAME_SESSION_VALUE");
			}

			final CacheFolder profile = UserDirectory.getInstance().findFolder(currentUser);

			// Without a FileEntry for this mounting point and profile, there is no recipient list,
			// so the method logs and stops.
			final FileEntry plcObject = UserDirectory.getInstance().findEntry(mountingPoint, profile);
			if (null == plcObject) {
				Logger2.log(40000, this, unnamed.A.j(""));
				return;
			}

			if (null != file) {
				// The path relative to the entry is used when a file is given; otherwise the
				// entry's local path stands in, and later feeds the download URL.
				fromMountBy = plcObject.relativePath(file);
			} else {
				fromMountBy = plcObject.getLocalPath();
			}

			ownerID = profile.getName();
			userName = profile.getDisplayName();

			// Joins the labels of enabled items only. The first label is appended bare, and each
			// later one is preceded by a separator.
			for (int i = 0; i < plcObject.getItems().size(); i++) {
				if (((ListItem) plcObject.getItems().get(i)).isEnabled()) {
					if (to.length() == 0) {
						to.append(((ListItem) plcObject.getItems().get(i)).getLabel());
					} else {
						to.append(unnamed.A.j("") + ((ListItem) plcObject.getItems().get(i)).getLabel());
					}
				}
			}

			// If the notification recipients do not include the link creator, include them
			if (null != request.getAttribute("NotifyToPublicLinkCreator")) {
				String userId = (String) request.getAttribute("NotifyToPublicLinkCreator");
				CacheFolder linkCreator = UserDirectory.getInstance().findFolder(userId);
				if (null != linkCreator) {
					userId = linkCreator.getAlias();
				}

				// Is the user currently in the 'To' list?
				if (to.toString().toLowerCase().indexOf(userId.toLowerCase()) == -1) {
					if (to.length() == 0) {
						to.append(userId);
					} else {
						to.append(unnamed.A.j("") + userId);
					}
				}
			}
		} else {

			accessType = 3;

			ownerID = qsUser.getOwnerId();
			// The path key is the session id followed directly by the file name, so this branch
			// needs a non-null file.
			fromMountBy = qsUser.getSessionId() + "" + file.getName();
			CacheFolder profile;

			if ((profile = UserDirectory.getInstance().findFolder(ownerID)) != null) {
				userName = profile.getDisplayName();
			} else {
				userName = "";
			}
			// When the owner has no profile, the recipient list stays empty and the method returns
			// below without sending.
			if (profile != null) {
				to.append(profile.getAlias());
			}
		}

		// No recipients means no mail at all, including no comment storage further down.
		if (to.length() == 0) {
			return;
		}

		boolean isPartnerDriveNode = false;
		// A non-empty cached template selects the isPartnerDriveNode path, which changes the fill
		// mode, the e-mail address format and the send call. An empty or missing template falls
		// back to the default template.
		String messageTemplate = loadCachedFileText();
		if (null == messageTemplate || messageTemplate.isEmpty()) {
			messageTemplate = loadCachedFileTextOrDefault();
			isPartnerDriveNode = false;
		} else {
			isPartnerDriveNode = true;
		}

		String endUserName = request.getAttribute("PublicLinkEndUserName") == null ? unnamed.A.j("") : (String) request.getAttribute("PublicLinkEndUserName");
		String endUserEmail = request.getAttribute("PublicLinkEndUserEmail") == null ? unnamed.A.j("") : (String) request.getAttribute("PublicLinkEndUserEmail");
		String endUserCompany = "";
		String endUserIP = null;

		// Combine the session value with the uploader's e-mail
		if ((endUserIP = (String) request.getSession().getAttribute("")) != null && !endUserIP.equalsIgnoreCase(endUserEmail)) {
			if (endUserEmail.isEmpty() || endUserEmail.equalsIgnoreCase(unnamed.A.j(""))) {
				endUserEmail = endUserIP;
			} else {
				if (isPartnerDriveNode) {
					endUserEmail = endUserIP + unnamed.A.j("") + endUserEmail + unnamed.A.j("");
				} else {
					// The isPartnerDriveNode flag only changes the text wrapped around the two
					// parts, not which parts are joined.
					endUserEmail = endUserIP + unnamed.A.j("") + endUserEmail;
				}
			}
		}

		// Uploader Name: Name information from a session object takes precedence over the request object
		endUserIP = (String) request.getSession().getAttribute("eu4PL_FullName");
		// Session name and company override the request attributes only when present. A null
		// session value keeps the request value or the empty default.
		if (null != endUserIP) {
			endUserName = endUserIP;
		}

		// Uploader Company: Company information from a session object takes precedence over the request object
		endUserIP = (String) request.getSession().getAttribute("eu4PL_Company");
		if (null != endUserIP) {
			endUserCompany = endUserIP;
		}

		String fromAddress = ServerSettings.getInstance().getString(unnamed.A.j(""), unnamed.A.j(""));

		Hashtable inputs = new Hashtable();

		// With dispatcher flags equal to 2, a fixed value replaces the profile display name in the
		// template.
		if (dispatcher.getFlags() == 2) {
			inputs.put("UserName", unnamed.A.j(""));
		} else {
			inputs.put("UserName", userName);
		}

		String uploadItpAddress = null;
		// The forwarded header is used only when the UseForwardedIPForLogging system property
		// matches. FileUtils2.firstAddress takes its first address, and an empty header falls back
		// to the resolved client address.
		if (System.getProperty("UseForwardedIPForLogging", "false").equals(unnamed.A.j(""))) {
			String ff = request.getHeader(unnamed.A.j(""));
			if (null != ff && ff.length() != 0) {
				uploadItpAddress = FileUtils2.firstAddress(ff, true);
			} else {
				uploadItpAddress = ClientAddressResolver.getClientAddress(request);
			}
		} else {
			uploadItpAddress = ClientAddressResolver.getClientAddress(request);
		}

		String displayMountingPoint = mountingPoint;
		// The home-folder mounting point is shown under a fixed label rather than its internal
		// key.
		if (mountingPoint.equals("SYNAMAN_USER_HOME")) {
			displayMountingPoint = unnamed.A.j("");
		}

		// Values already placed on the request take precedence over computed ones. When neither
		// they nor a file exist, the file-related keys stay unset in the template inputs.
		if (request.getAttribute(unnamed.A.j("")) != null) {
			inputs.put("FileName", (String) request.getAttribute(unnamed.A.j("")));
			inputs.put(unnamed.A.j(""), (String) request.getAttribute(unnamed.A.j("")));
			inputs.put(unnamed.A.j(""), (String) request.getAttribute(unnamed.A.j("")));

		} else if (file != null) {
			// For a stored file, the FileName entry is a generated download link.
			// createDownloadUrl falls back to the bare file name if saving the link fails.
			inputs.put("FileName", createDownloadUrl(mountingPoint, fromMountBy, file.getName(), ownerID));
			inputs.put(unnamed.A.j(""), FileUtils2.formatSize(file.length()));
			// Shared-folder mail shows the plain file name, while public-link mail shows the path
			// relative to the mounting point.
			if (accessType == 3) {
				inputs.put(unnamed.A.j(""), file.getName());
			} else {
				inputs.put(unnamed.A.j(""), fromMountBy);
			}
		}

		inputs.put(unnamed.A.j(""), endUserName);
		inputs.put(unnamed.A.j(""), endUserEmail);
		inputs.put(unnamed.A.j(""), endUserCompany);

		// Shared-folder uploads into QUICK_SHARE_MP get a fixed label instead of the internal key.
		if (accessType == 3 && displayMountingPoint.equals("QUICK_SHARE_MP")) {
			inputs.put(unnamed.A.j(""), unnamed.A.j(""));
		} else {
			inputs.put(unnamed.A.j(""), displayMountingPoint);
		}

		inputs.put(unnamed.A.j(""), FileUtils2.formatTime(uploadTimeInMillis));
		inputs.put(unnamed.A.j(""), uploadItpAddress);
		// isNewFile only picks which fixed status text is filled in; checkAccess always passes
		// true.
		inputs.put("Status", isNewFile ? unnamed.A.j("") : unnamed.A.j(""));
		inputs.put(unnamed.A.j(""), getServerUrl());

		// Fills placeholders from the Hashtable. Hashtable rejects null values, so every put above
		// must receive a non-null value.
		String messageBody = FileUtils2.fillTemplate(messageTemplate, inputs, isPartnerDriveNode ? unnamed.A.j("") : unnamed.A.j(""));

		// Update the message body using comments
		if (null != comment && comment.trim().length() > 0) {
			// The comment is appended to the mail text whether or not it is stored below.
			messageBody = messageBody + unnamed.A.j("");
			messageBody = messageBody + comment;

			// The comment is stored with the file only when isSafeValue accepts it and a file
			// exists. Otherwise, when storage is enabled, it is logged with the client address.
			if (!ServerSettings.getInstance().isUnset("ignoreCommentsFromPublicLinkUpload")) {
				if (isSafeValue(unnamed.A.j(""), comment, false) && file != null) {
					CacheStore.getInstance().store(DirectoryTreeFormatter.getRootDir(), file, comment, unnamed.A.j("") + uploadItpAddress);
				} else {
					Logger2.log(30000, this, unnamed.A.j("") + ClientAddressResolver.getClientAddress(request) + unnamed.A.j("") + comment);
				}
			}
		}
		int rv;
		if (isPartnerDriveNode) {
			// Partner-template mail goes through sendMail, default-template mail through
			// sendQuietly. A return value of 3 from either is logged as an error.
			rv = new EmailSender().sendMail(to.toString(), fromAddress, messageBody);
		} else {
			rv = new EmailSender().sendQuietly(to.toString(), fromAddress, messageBody);
		}

		if (rv == 3) {
			Logger2.log(40000, this, unnamed.A.j(""));
		}
	}

	/**
	 * Registers a download descriptor and returns a link text for it. Parameters map as follows:
	 * fileName becomes the tag, virtualFolder the descriptor's file name, realFolder its
	 * directory, and sharedWith its label. The link is the base URL plus the descriptor extension
	 * around the file name, which requires save() to succeed first. On either exception the bare
	 * file name is returned, so the mail still names the file.
	 */
	private String createDownloadUrl(String realFolder, String virtualFolder, String fileName, String sharedWith) {

		try {
			FileDescriptor lasSession = new FileDescriptor();
			lasSession.setTag(fileName);
			lasSession.setFileName(virtualFolder);
			lasSession.setDirectory(realFolder);
			lasSession.setLabel(sharedWith);

			// Store the download session
			DfdHolderStore s = new DfdHolderStore();
			s.addHolder(lasSession);
			s.save();

			// Link to send to download recipients
			String contextName = SessionManager.getBaseUrl(true);
			contextName += unnamed.A.j("") + lasSession.getExtension();
			return unnamed.A.j("") + contextName + unnamed.A.j("") + fileName + unnamed.A.j("");
		} catch (ErrorCodeException ex) {
			Logger2.log(40000, this, unnamed.A.j("") + ex.getMessage());
			return fileName;
		} catch (ConfigException ex) {
			Logger2.log(40000, this, unnamed.A.j("") + ex.getMessage());
			return fileName;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.velronia.sradef.actions.UploadAction#checkAccess()
	 */
	@Override
	public boolean checkAccess() {

		// CurrentPathValue must already be in the session; without it, the upload is skipped after
		// an error log.
		String path = (String) request.getSession().getAttribute("CurrentPathValue");
		String queryString = request.getQueryString();

		// Logs the query string and headers before any check, at the same level as the parameter
		// dump.
		Logger2.log(10000, "FileUpload", unnamed.A.j("") + queryString + "\r\n" + dumpHeaders());

		if (null == path || path.trim().length() == 0) {
			Logger2.log(40000, this, unnamed.A.j(""));
			return true;
		}

		//
		// Validate the CSRF token
		//
		if (!ServerSettings.getInstance().isUnset("disableCsrfPrevention")) {
			// Token validation needs both the disableCsrfPrevention setting to pass its isUnset
			// test and the enable.csrf.for.uploads property to match.
			if (System.getProperty("enable.csrf.for.uploads", unnamed.A.j("")).equalsIgnoreCase(unnamed.A.j(""))) {

				String token = request.getParameter(unnamed.A.j(""));
				if (null == token) {
					// Fall back to extracting the token from the query string
					String s = unnamed.A.j("");
					int p;
					// The fallback takes everything after the marker in the raw query string.
					// Because the test is p > 0, a marker at position 0 is not used and the token
					// stays null.
					if (queryString != null && (p = queryString.indexOf(s)) > 0) {
						try {
							queryString = queryString.substring(p + s.length());
							token = queryString;
						} catch (Throwable th) {
							Logger2.log(40000, this, unnamed.A.j("") + queryString);
						}
					}

				}
				// A rejected token ends the request with true after a warning, before any file is
				// written.
				if (!isValidCsrfToken(token)) {
					Logger2.log(30000, this, unnamed.A.j("") + ClientAddressResolver.getClientAddress(request));
					return true;
				}
			}
		}

		//
		// Validate access to the mounting point
		//
		if (!isMountingPointAvailable()) {
			// Alert type 3 reports a denied mounting point together with the current path.
			AlertMailer.getInstance().notifyRequest(request, 3, unnamed.A.j("") + path, dispatcher.getLoginPage());
			return true;
		}

		//
		// Is the user's storage quota exhausted?
		//
		if (!checkQuota(new StringBuffer())) {
			SessionRegistry.getInstance().remove(request.getSession().getId());
			SessionEntry vap = new SessionEntry(false);
			vap.setName(unnamed.A.j(""));
			vap.setSessionId(request.getSession().getId());
			vap.setType(100L);
			vap.setDescription(unnamed.A.j(""));
			SessionRegistry.getInstance().register(vap);

			FileUtils2.sleep(4000);
			vap.setStatus(100L);
			SessionRegistry.getInstance().invalidate(request.getSession().getId());
			return true;
		}

		//
		// Optional delay before processing the request
		//
		boolean firstPart = request.getParameter(unnamed.A.j("")) != null && request.getParameter(unnamed.A.j("")).equals("") ? true : false;
		if (firstPart) {
			FileUtils2.sleep(Integer.parseInt(System.getProperty(unnamed.A.j(""), unnamed.A.j(""))));
		}

		// The timer starts after the gates and delay, so the measured time covers only the upload
		// processing and is later passed as the upload time to the notification.
		long ts = System.currentTimeMillis();
		Logger2.log(10000, "FileUpload", unnamed.A.j("") + path);

		ActivityLogger.getInstance().logAccess(request, 20, unnamed.A.j("") + path);

		if (null != request.getSession().getAttribute("QSFolderName4Upload")) {

			// The QS receive limit is placed on the request before processUploadDefault runs, so
			// that call can read it as max.upload.size.in.bytes.
			long quota = FileUtils2.parseSize(ServerSettings.getInstance().getString("maxSizeForQSReceiving", unnamed.A.j("")));
			request.setAttribute("max.upload.size.in.bytes", new Long(quota));
		}

		// Save the uploaded files and build file properties
		List v1 = null;
		try {
			v1 = processUploadDefault(request, "dnload", "", path);
		} catch (ErrorCodeException ex) {
			// Error code 1000005 becomes HTTP 507 and any other ErrorCodeException sends nothing.
			// Both return false, the only path in this method that does.
			if (ex.getErrorCode() == 1000005) {
				try {
					response.sendError(507, unnamed.A.j(""));
				} catch (java.io.IOException iex) {
				}
			}
			return false;
		}

		ts = System.currentTimeMillis() - ts;
		if (null != v1 && v1.size() > 0) {

			Logger2.log(10000, "FileUpload", v1.size() + unnamed.A.j(""));

			String mountPoint = (String) request.getSession().getAttribute("CurrentMountingPoint");
			// A trailing separator is removed so the key matches the UserDirectory entry keys and
			// the home-folder constant.
			if (mountPoint.endsWith(unnamed.A.j(""))) {
				mountPoint = mountPoint.substring(0, mountPoint.length() - 1);
			}

			long fileSizeTransmitted = 0;
			for (int i = 0; i < v1.size(); i++) {

				// Skip files that are checked out by another user
				if (((FileInfo) v1.get(i)).getFileName().equals("__ALREADY_CHECKED_OUT")) {
					continue;
				}

				ActivityLogger.getInstance().logAccess(request, 12, unnamed.A.j("") + ((FileInfo) v1.get(i)).getFileName());
				Logger2.log(10000, "FileUpload", unnamed.A.j("") + ((FileInfo) v1.get(i)).getNote());
				sendUploadNotification(mountPoint, new File(((FileInfo) v1.get(i)).getPath()), true, ts, ((FileInfo) v1.get(i)).getNote());
				ListenerRegistry.getInstance().notifyListenersWithFile(request, new File(((FileInfo) v1.get(i)).getPath()), 2, dispatcher.getLoginPage() == null ? unnamed.A.j("") : dispatcher.getLoginPage(), 1, this, ((FileInfo) v1.get(i)).getNote());
				// Only files actually processed add to the byte total logged after the loop.
				fileSizeTransmitted += ((FileInfo) v1.get(i)).getSize();
			}
			// Remove the in-house upload marker from the session
			request.getSession().removeAttribute("InhouseUserUploadingFileForQS");

			// Refresh the used disk space of the home folder
			CacheFolder profile = UserDirectory.getInstance().findFolder(dispatcher.getLoginPage());
			if (null != profile) {
				// Used space is refreshed asynchronously for the home folder only. Any FileEntry
				// for the mounting point is refreshed as well.
				if (mountPoint.equals("SYNAMAN_USER_HOME")) {
					profile.refreshAsync();
				}
			}

			FileEntry ep = UserDirectory.getInstance().getEntry(mountPoint);
			if (null != ep) {
				ep.refresh(true);
			}

			Logger2.log(10000, "FileUpload", unnamed.A.j("") + fileSizeTransmitted);
			// Sets the reference time that lets isValidCsrfToken accept the same token again
			// within ten seconds.
			request.getSession().setAttribute(LAST_UPLOAD_TIME_KEY, (System.currentTimeMillis() + ""));

		} else {
			Logger2.log(10000, "FileUpload", unnamed.A.j(""));
		}

		return true;
	}

	//
	// Helpers
	//

	private String getPublicLinkCreatorName() {

		String profileName;
		// A logged-in name is returned as is. Otherwise, the public-link owner id is used,
		// combined with a session address when one exists, and a fixed text is returned when
		// neither is known.
		if ((profileName = dispatcher.getLoginPage()) == null) {

			SessionManager.SessionRecord s;
			if ((s = (SessionManager.SessionRecord) request.getAttribute("PublicLinkObjectInSession")) != null) {
				String ipAddr;
				if ((ipAddr = (String) request.getSession().getAttribute("")) != null) {
					profileName = s.getOwnerId() + unnamed.A.j("") + ipAddr + unnamed.A.j("");
				} else {
					profileName = s.getOwnerId();
				}
			} else {
				profileName = unnamed.A.j("");
			}
		}
		return profileName;
	}

	private String loadCachedFileText() {

		File templateFile = null;
		// Creates the template on first use from the bundled resource. A write failure returns
		// null, which sendUploadNotification treats like an empty template.
		templateFile = new File(ServerConfig.getInstance().getHomeWithSeparator() + unnamed.A.j(""));
		if (!templateFile.exists()) {
			try {
				FileUtils2.writeFile(templateFile, FileUtils2.readResource(ServerConfig.getInstance().getSourceDir() + unnamed.A.j("")));
			} catch (ErrorCodeException ex1) {
				Logger2.log(30000, this, unnamed.A.j(""));
				return null;
			}
		}

		try {
			return FileUtils2.readFile(templateFile);
		} catch (IOException ex1) {
			Logger2.log(40000, this, ex1.getMessage(), ex1);
		}
		return null;
	}

	private String loadCachedFileTextOrDefault() {

		File templateFile = new File(ServerConfig.getInstance().getHomeWithSeparator() + unnamed.A.j(""));

		// Takes a backup before writing, so a failed write from the resource can be undone by
		// renaming the backup back into place.
		File originalFile = SessionManager.getInstance().backupFile(templateFile, unnamed.A.j(""));

		boolean bypass = false;
		if (!templateFile.exists()) {
			try {
				FileUtils2.writeFile(templateFile, FileUtils2.readResource(ServerConfig.getInstance().getSourceDir() + unnamed.A.j("")));
			} catch (ErrorCodeException ex1) {
				bypass = true;
				if (null != originalFile && originalFile.renameTo(templateFile)) {
					bypass = false;
					Logger2.log(30000, this, unnamed.A.j(""));
				}
			}
		}

		// bypass stays true only when both the write and the restore failed; a fixed text is then
		// returned instead of null.
		if (bypass) {
			Logger2.log(40000, this, unnamed.A.j(""));
			return unnamed.A.j("");
		}

		try {
			return FileUtils2.readFile(templateFile);
		} catch (IOException ex1) {
			Logger2.log(40000, this, ex1.getMessage(), ex1);
		}
		return unnamed.A.j("");
	}

	private boolean isMountingPointAvailable() {

		// A marker request attribute skips both checks below.
		if (request.getAttribute(unnamed.A.j("")) != null) {
			return true;
		}

		String m = (String) request.getSession().getAttribute("CurrentMountingPoint");
		String userName = dispatcher.getLoginPage();

		if (m.endsWith(unnamed.A.j(""))) {
			m = m.substring(0, m.length() - 1);
		}

		CacheFolder x = UserDirectory.getInstance().findFolder(userName);
		List aclist = x.getEntries();
		// A denied grant for the mounting point returns false at once. Allowed grants are skipped,
		// and the loop goes on, so a later denied grant for the same key still fails.
		for (int i = 0; i < aclist.size(); i++) {

			String mountingPoint = ((FolderGrant) aclist.get(i)).getDirectory();
			if (m.equals(mountingPoint)) {
				if (((FolderGrant) aclist.get(i)).isAllowed()) {
					continue;
				}
				return false;
			}
		}

		List elist = UserDirectory.getInstance().getEntries();
		for (Iterator iter = elist.iterator(); iter.hasNext();) {
			FileEntry ep = (FileEntry) iter.next();
			// The same rule applies to entries, with isRecursive deciding: a matching
			// non-recursive entry returns false. A mounting point with no matching grant or entry
			// is available.
			if (m.equals(ep.getKey())) {
				if (ep.isRecursive()) {
					continue;
				}
				return false;
			}
		}

		return true;
	}

	private String getNotifyRecipient() {
		// Returns the creator's alias when a profile exists, the raw id when not, and a fixed
		// default when the attribute is absent.
		String u = (String) request.getAttribute("NotifyToPublicLinkCreator");
		if (null != u) {
			CacheFolder panda = UserDirectory.getInstance().findFolder(u);
			if (null != panda) {
				u = panda.getAlias();
			}
		}
		if (null == u) {
			u = unnamed.A.j("");
		}
		return u;
	}

	/**
	 * Guard against CSRF attacks.
	 * 
	 * @param token	Csrf token
	 * @return		true if the token looks valid
	 */
	private boolean isValidCsrfToken(String token) {

		if (null == token || token.isEmpty()) {
			Logger2.log(30000, this, unnamed.A.j(""));
			return false;
		}

		// A token must split into exactly four parts, and each later check can reject it with a
		// debug log.
		Tokenizer tz = new Tokenizer(token, "");
		if (tz.countTokens() != 4) {
			Logger2.log(10000, CSRF_LOG_TAG, unnamed.A.j("") + token);
			return false;
		}

		// Part 0 must be a multiple of 4931, so 9862 passes and 9863 fails. Long.parseLong throws
		// NumberFormatException on non-numeric parts, and nothing in this method catches it.
		if (Long.parseLong(tz.getToken(0)) % 4931L != 0) {
			Logger2.log(10000, CSRF_LOG_TAG, unnamed.A.j("") + token);
			return false;
		}

		// Part 2 divided by 4999, truncated, must equal the hashCode of part 1. Example: a
		// hashCode of 3 accepts any part 2 from 14997 to 19995.
		if (tz.getToken(1).hashCode() != Long.parseLong(tz.getToken(2)) / 4999L) {
			Logger2.log(10000, CSRF_LOG_TAG, unnamed.A.j("") + token);
			return false;
		}

		String v1 = System.getProperty(unnamed.A.j(""));
		// Part 3 must equal a system property; when the property is unset, equals(null) is false
		// and the token fails.
		if (!tz.getToken(3).equals(v1)) {
			Logger2.log(10000, CSRF_LOG_TAG, unnamed.A.j("") + token);
			return false;
		}

		// A reused token is accepted when the previous upload was less than 10 seconds ago
		boolean notAlreadyWorking = !UploadCsrfManager.getInstance().checkAndStore(token);
		int lastUploadTimeCutoff = 10 * 1000; // 10 seconds
		if (request.getSession().getAttribute(LAST_UPLOAD_TIME_KEY) != null) {
			if (notAlreadyWorking == false) {
				if (System.getProperty("allow.multiple.uploads.for.csrf", unnamed.A.j("")).equals(unnamed.A.j(""))) {
					try {
						long lastUploadTime = Long.parseLong((String) request.getSession().getAttribute(LAST_UPLOAD_TIME_KEY));
						// Example: with the last upload at T, a repeat at T+4000 ms is accepted,
						// and a repeat at T+12000 ms falls through and is rejected.
						if (lastUploadTime > System.currentTimeMillis() - lastUploadTimeCutoff) {
							Logger2.log(10000, CSRF_LOG_TAG, unnamed.A.j(""));
							return true;
						}
					} catch (Throwable th) {
						// An unparsable time leaves the token rejected
					}
				}
			}
		}
		return notAlreadyWorking;
	}

	/**
	 * Checks whether the storage quota of the upload target is exceeded.
	 * 
	 * @param msg	receives the user name when the home folder quota is exceeded
	 * @return		false if the upload must be blocked
	 */
	private boolean checkQuota(StringBuffer msg) {

		// The home-folder quota comes from the user's CacheFolder; any other mounting point is
		// checked through FileEntry.isStale. With no folder or entry found, the upload is allowed.
		String mountPoint = (String) request.getSession().getAttribute("CurrentMountingPoint");
		if (mountPoint.endsWith(unnamed.A.j(""))) {
			mountPoint = mountPoint.substring(0, mountPoint.length() - 1);
		}

		if (mountPoint.equalsIgnoreCase("SYNAMAN_USER_HOME")) {

			String userName = dispatcher.getLoginPage();
			if (null == userName) {
				SessionManager.SessionRecord s;
				// Possibly a public link user
				if ((s = (SessionManager.SessionRecord) request.getAttribute("PublicLinkObjectInSession")) != null) {
					userName = s.getOwnerId();
				}
			}

			CacheFolder theCacheFolder = UserDirectory.getInstance().findFolder(userName);
			if (theCacheFolder == null || !theCacheFolder.isOversized()) {
				return true;
			}

			msg.append(userName);
			Logger2.log(30000, this, unnamed.A.j("") + dispatcher.getLoginPage() + unnamed.A.j("")
						+ theCacheFolder.getFilePath() + unnamed.A.j("") + theCacheFolder.toDisplayString(false));

			// quotaAction 1 blocks silently, 2 alerts and blocks, 3 alerts and allows, and any
			// other value allows. The default is 1.
			int qa = ServerSettings.getInstance().getInt("quotaAction", 1);
			if (qa == 2) {
				AlertMailer.getInstance().notifyRequest(request, 6, unnamed.A.j(""), userName);
			}

			if (qa == 3) {
				AlertMailer.getInstance().notifyRequest(request, 6, unnamed.A.j(""), userName);
			}

			if (qa == 1 || qa == 2) {
				return false;
			}
			return true;
		}

		FileEntry ep = UserDirectory.getInstance().findEntry(mountPoint, request);
		if (null == ep || !ep.isStale()) {
			return true;
		}
		Logger2.log(20000, this, unnamed.A.j("") + dispatcher.getLoginPage() + unnamed.A.j("") + ep.getLocalPath());
		return false;
	}

	/**
	 * Returns the user name associated with the file access request.
	 * 
	 * @return	the user name associated with a file access request
	 */
	private String getSessionUserName() {

		// The public-link user stored in the session is returned only when originalOperator
		// matches a fixed value; otherwise, the login name is returned, which may be null.
		if (request.getSession().getAttribute("PLC_USER_NAME_SESSION_VALUE") != null) {
			if (request.getAttribute("originalOperator") != null) {
				if (request.getAttribute("originalOperator").toString().equalsIgnoreCase(unnamed.A.j(""))) {
					return request.getSession().getAttribute("PLC_USER_NAME_SESSION_VALUE").toString();
				}
			}
		}
		return dispatcher.getLoginPage();
	}

	private String getMountingPoint() {

		String m = (String) request.getSession().getAttribute("CurrentMountingPoint");
		// The null check lets buildTargetFile run without a mounting point in the session. A
		// trailing separator is removed as elsewhere.
		if (m != null && m.endsWith(unnamed.A.j(""))) {
			m = m.substring(0, m.length() - 1);
		}
		return m;
	}

	private String getEndUserEmail() {

		String email = (String) request.getAttribute("PublicLinkEndUserEmail");
		if (email == null || email.isEmpty()) {
			email = unnamed.A.j("");
		}
		return email;
	}

	/**
	 * This method applies policies and rules (virus scanning and encryption) to the files that are uploaded.
	 * 
	 * @param outputFile	the file to update
	 */
	@Override
	protected void afterFileSaved(File outputFile) {

		// Runs once per saved file. A file in the home folder with no known user is left unscanned
		// and unencrypted.
		String m = getMountingPoint();
		String userName;

		if ((userName = getSessionUserName()) == null) {
			if (m.equals("SYNAMAN_USER_HOME")) {

				// No user name is known for a file uploaded to a home folder
				Logger2.log(30000, this, unnamed.A.j(""));
				return;
			}
		}

		// Anti-virus scan the file
		ScanResult result;
		// Scanning requires license level 3 or above. A non-null ScanResult means the file is
		// infected, and processing always stops after it is handled.
		if (LicenseState.getInstance().getLicenseLevel() >= 3) {
			if ((result = AntiVirusConfig.getInstance().scan(outputFile)) != null) {
				String sa = unnamed.A.j("") + ClientAddressResolver.getClientAddress(request) + unnamed.A.j("") + userName;
				AntiVirusConfig.getInstance().logScanResult(outputFile, request, result, userName);
				if (AntiVirusConfig.getInstance().isDeleteInfected()) {
					Logger2.log(10000, "ANTI_VIRUS_LOG", unnamed.A.j("") + outputFile + sa);
					outputFile.delete();
				} else {
					// Keeps a copy under a suffixed name before deleting the original. If the copy
					// fails, the original is left in place and the method returns.
					File quarantine = new File(outputFile.getAbsolutePath() + unnamed.A.j(""));
					Logger2.log(10000, "ANTI_VIRUS_LOG", unnamed.A.j("") + outputFile + unnamed.A.j("") + quarantine + sa);
					if (!FileInspector.selectImplementation().copyFile(outputFile, quarantine)) {
						Logger2.log(40000, this, unnamed.A.j(""));
						return;
					}
					outputFile.delete();
				}
				return;
			}
		}

		// Encryption only happens when the user has access to the mounting point; otherwise, the
		// file stays as saved.
		boolean permissionVerified = UserDirectory.getInstance().hasAccess(m, userName);
		if (!permissionVerified)
			return;

		//
		// Encrypt the file
		//
		String v1 = LicenseKeyStore.getInstance().getKey();
		int result2; // result from the encryption cipher
		// encryptInPlace returns 1 on success. Any other code is logged at warning level and the
		// file is left unencrypted.
		if ((result2 = new FileCipher2().encryptInPlace(outputFile, v1)) != 1) {
			Logger2.log(30000, this, unnamed.A.j("") + result2);
			return;
		}
		if (result2 == 1) {
			Logger2.log(10000, "UploadCsrf", unnamed.A.j("") + outputFile);
		}
	}

	/**
	 * Resolves both paths canonically, so ".." segments and symbolic links are followed before
	 * comparing. Example: dir "/data/in" with name "../x" resolves to "/data/x", which fails the
	 * startsWith check. A name of "." resolves to the base itself and is also rejected. An empty
	 * or null dir means the working directory, and an IOException during resolution counts as
	 * outside.
	 */
	private static boolean isInsideDirectory(String dir, String name) {

		try {
			File base = new File(null == dir || dir.isEmpty() ? "." : dir).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return !target.equals(base) && target.toPath().startsWith(base.toPath());
		} catch (IOException ex) {
			return false;
		}
	}

	private boolean hasSelectedPublicLink() {

		// True when the session holds any SelectedPublicLinkId, whatever its value.
		if (request.getSession().getAttribute("SelectedPublicLinkId") != null) {
			return true;
		}
		return false;
	}
}
