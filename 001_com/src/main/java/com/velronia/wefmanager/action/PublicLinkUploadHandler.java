/*
 * Handles file uploads made through a public link or a signed-in session, on top of the base
 * upload action, whose resolveTargetFile and processSavedFile it overrides. service() reads the
 * target folder from the session and can check a CSRF token taken from a parameter or the query
 * string. It then checks that the mounting point may receive files and that quota allows it, and
 * calls uploadFilesToDefaultDir. For each returned file it writes audit entries, sends an email
 * through sendUploadNotification and notifies listeners, then reloads cached listings and stores
 * the upload time in the session. validateCsrfToken reads that time back to let a repeated token
 * through within ten seconds. Most shared state lives in session and request attributes such as
 * CurrentMountingPoint and PLC_USER_NAME_SESSION_VALUE.
 */
package com.velronia.wefmanager.action;

import com.velronia.ajaxfe.audit.AuditLogger;
import com.velronia.audit.AuditDispatcher;
import com.velronia.audit.FileOperation;
import com.velronia.cache2.CacheStore;
import com.velronia.errors.AppException;
import com.velronia.errors.ConfigException;
import com.velronia.common.session.SessionEntry;
import com.velronia.common.session.SessionRegistry;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileEncryptor2;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.files.FileInfoTool;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.actions.FileUploadAction;
import com.velronia.sradef.metadata.ImageInfo;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.model.Settings;
import com.velronia.sradef.auth.AbstractPage;
import com.velronia.wefmanager.scanner.AntiVirusConfig;
import com.velronia.wefmanager.scanner.ScanResult;
import com.velronia.wefmanager.cache.ArchiveFolder;
import com.velronia.wefmanager.cache.ArchiveRegistry;
import com.velronia.wefmanager.cache.CacheItem;
import com.velronia.wefmanager.cache.UserFlags;
import com.velronia.wefmanager.core.AlertNotifier;
import com.velronia.wefmanager.core.DfdHolderStore;
import com.velronia.wefmanager.core.EmailSender;
import com.velronia.wefmanager.core.ExtensionFilter;
import com.velronia.wefmanager.core.FileDescriptor;
import com.velronia.wefmanager.core.FileLockEntry;
import com.velronia.wefmanager.support.SessionManager;
import com.velronia.wefmanager.core.LockRegistry;
import com.velronia.wefmanager.core.LicenseStore;
import com.velronia.wefmanager.support.UploadCsrfManager;
import com.velronia.wefmanager.event.ListenerRegistry;
import com.velronia.wefmanager.listing.LicenseState;
import com.velronia.wefmanager.listing.OptionState;
import com.velronia.wefmanager.tree.DirectoryTreeFormatter;
import unnamed.StringDecoder;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Public Link upload handler
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class PublicLinkUploadHandler extends FileUploadAction {

	// Session attribute holding the end time of the last upload batch that returned files, as a
	// decimal string of epoch milliseconds; service writes it and validateCsrfToken parses it.
	private static final String LAST_UPLOAD_TIME = "LastUploadRequestTime";

	// Returns false when the current mounting point exactly matches an entry of the user's folder
	// whose isAdmin() is false, or a registry item that is not a directory; a name found in
	// neither list, or the request attribute checked first, gives true.
	private boolean isMountPointAvailable() {
		if (request.getAttribute(StringDecoder.decode("")) != null) {
			return true;
		}
		String mp = (String) request.getSession().getAttribute("CurrentMountingPoint");
		String loggedIn = servlet.getUserName();
		// One character is dropped, whatever the suffix's length; service, checkQuota and
		// getCurrentMountingPoint trim the same way, so the names they compare stay consistent.
		if (mp.endsWith(StringDecoder.decode(""))) {
			mp = mp.substring(0, mp.length() - 1);
		}
		// see if it is in user hierarchy
		ArchiveFolder u = ArchiveRegistry.getInstance().findFolder(loggedIn);
		List l = u.getEntries();
		for (int i=0; i < l.size(); i++) {
			// Only the entry's name is compared; a matching entry whose isAdmin() is true lets the
			// scan continue into the group list.
			if (mp.equals(((UserFlags) l.get(i)).getName()) && !((UserFlags) l.get(i)).isAdmin()) { 
				return false;
			}
		}
		
		// see if it is in group hierarchy
		l = ArchiveRegistry.getInstance().getItems();
		for (Iterator i = l.iterator(); i.hasNext();) {
			CacheItem item = (CacheItem)i.next();
			// A matching item that is a directory does not block; the loop keeps looking for
			// another item of the same name.
			if (mp.equals(item.getName()) && !item.isDirectory()) {
				return false;
			}
		}

		return true;
	}
	
	/**
	 * The token has four parts: an id that is a multiple of 4931, a value,
	 * that value's hash code times 4999, and a key that must match a system property.
	 */
	private boolean validateCsrfToken(String token) {
		
		// A null or empty token is logged at level 30000 and rejected.
		if ((token != null) && !token.isEmpty()) {
		
			Tokenizer tokenizer = new Tokenizer(token, "");
			
			// Exactly four parts are required; fewer or more is logged with the whole token and
			// rejected.
			if (tokenizer.getTokenCount() != 4) {
				Logger2.log(10000, "UploadCsrf", StringDecoder.decode("")+token);
				return false;
			}
			
			// Long.parseLong throws NumberFormatException on a non-numeric part, and this method
			// does not catch it, so it reaches service.
			long id = Long.parseLong(tokenizer.getToken(0));
			// For example an id of 9862 (2 × 4931) passes and 9863 fails.
			if (((id % 4931) != 0)) {	
				Logger2.log(10000, "UploadCsrf", StringDecoder.decode("")+token);
				return false;
			}

			long hashcode = ((String)tokenizer.getToken(1)).hashCode();
			// The third part is divided by 4999 with integer division, so every value from 14997
			// through 19995 maps to a hash of 3.
			if (hashcode != Long.parseLong(tokenizer.getToken(2)) / 4999) {	
				Logger2.log(10000, "UploadCsrf", StringDecoder.decode("")+token);
				return false;
			}
			
			// When the property is unset, getProperty returns null, equals(null) is false, and
			// every token fails here.
			String key = System.getProperty(StringDecoder.decode(""));
			if (!tokenizer.getToken(3).equals(key)) {
				Logger2.log(10000, "UploadCsrf", StringDecoder.decode("")+token);
				return false;
			}
			
			boolean used = UploadCsrfManager.getInstance().checkAndStore(token);
			// When checkAndStore returns false, the token is accepted at once and the later reuse
			// checks are skipped.
			if (!used) {
				return true;
			}
			
			// From here on used is true, so each "return !used" below rejects the token; only the
			// ten-second branch can accept it.
			if (request.getSession().getAttribute(LAST_UPLOAD_TIME) == null) {
				return !used;
			}
			
			// A reused token is only accepted shortly after the last upload
			if (!System.getProperty("allow.multiple.uploads.for.csrf", StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
				return !used;
			}
			try {
				// Give the user a 10 second buffer
				long lastTimeUsed = Long.parseLong((String)request.getSession().getAttribute(LAST_UPLOAD_TIME));
				// For example, a last upload at 100000 ms accepts a reuse at 108000 ms (100000 >
				// 98000) but rejects one at 111000 ms (100000 > 101000 is false).
				if (lastTimeUsed > (System.currentTimeMillis()-10*1000)) {
					Logger2.log(10000, "UploadCsrf", StringDecoder.decode(""));	
					return true; // go ahead for now
				} else {
					return !used;
				}
			} catch (Throwable t) {
				// A missing-format or unparsable stored time rejects the reused token rather than
				// failing the request.
				return !used;
			}
		} else {
			Logger2.log(30000, this, StringDecoder.decode(""));	
			return false;
		}

	}
	
	// Any non-null SelectedPublicLinkId value counts, whatever its type.
	private boolean hasSelectedPublicLink() {
		Object o = request.getSession().getAttribute("SelectedPublicLinkId");
		if (o != null) {
			return true;
		}
		return false;
	}
	
	// Gives the signed-in user name. Without one it gives the owner id of the public-link record
	// in the request, joined with a session name when present, or a decoded default when there is
	// no record. resolveTargetFile uses it as the subject of harmful-extension alerts.
	private String getPublicLinkKey() {
		String key = servlet.getUserName();
		if (key == null) {
			SessionManager.SessionRecord plo = (SessionManager.SessionRecord)request.getAttribute("PublicLinkObjectInSession");
			// This user is a public link
			if (plo != null) {
				String theirName = (String)request.getSession().getAttribute("");
				if (theirName != null) {
					key = plo.getOwnerId() + StringDecoder.decode("") + theirName + StringDecoder.decode("");
				} else {
					key = plo.getOwnerId();
				}
			} else {
				key = StringDecoder.decode("");
			}
			
		}
		return key;
	}
	
	/**
	 * Called by the base class to choose the file an upload is saved to.
	 */
	@Override
	protected File resolveTargetFile(String directory, String filename,
			String contentType, StringBuffer errorMessage) {

		// Records every request parameter at debug level before any rule is applied.
		Logger2.log(10000, "FileUpload", dumpParameters());
		// harmfulExtAction 1 keeps a matching file but saves it under its name plus a decoded
		// suffix; 2 rejects it; the default 0 skips the extension check entirely.
		if (Settings.getInstance().getLongOrDefault("harmfulExtAction", 0L) == 1) {
			if (ExtensionFilter.getInstance().accepts(new File(filename))) {
				AlertNotifier.getInstance().notifyIfEnabled(
						request, 7, StringDecoder.decode("") + filename + StringDecoder.decode(""), getPublicLinkKey());
	        	return new File(directory, filename + StringDecoder.decode(""));
			}
		} else {
			if (Settings.getInstance().getLongOrDefault("harmfulExtAction", 0L) == 2) {
				if (ExtensionFilter.getInstance().accepts(new File(filename))) {
					AlertNotifier.getInstance().notifyIfEnabled(
							request, 7, StringDecoder.decode("") + filename + StringDecoder.decode(""), getPublicLinkKey());
					errorMessage.append(filename).append(StringDecoder.decode(""));
					// A rejected file gets a reserved marker name instead of a real path, and the
					// reason goes into errorMessage.
					return new File("__FILENAME_DENIED_BY_RULES");
				}
			}
		}
		// The lock check runs only when overwriting and file locking are both enabled. Anonymous
		// uploaders skip it, and a lock held by the same user (compared case-insensitively)
		// passes.
		if (Settings.getInstance().getBoolean("overwriteExistingFileWhenUploading")) {
			if (Settings.getInstance().getBoolean("fileLockingEnabled")) {
				FileLockEntry fle = LockRegistry.getInstance().getLock(new File(directory, filename));
				if (fle != null) {
					String user = servlet.getUserName();
					if (user != null) {
						// allow the user to upload if it is behind lock by the same user (could be a refresh)
						if (!fle.getLockedBy().equalsIgnoreCase(user)) {
							ArchiveFolder uf = ArchiveRegistry.getInstance().findFolder(fle.getLockedBy());
							// A lock whose owner has no folder in the registry does not block the
							// upload.
							if (uf != null) {
								errorMessage.append(filename).append(StringDecoder.decode("")+uf.getNotes()+StringDecoder.decode(""));
								return new File("__ALREADY_CHECKED_OUT");
							}
						}
					}
				}
			}
		}
		
		String key = "";
		if (hasSelectedPublicLink()) {
			key = "";
		}
		
		// getHeader returns null for a missing header, and string concatenation then appends the
		// text null.
		key += request.getHeader(StringDecoder.decode(""));
		
		// The upload audit event is sent before the target is chosen, so renamed, image and
		// uniquely named uploads are all reported. With no signed-in user, the link creator's name
		// is used.
		AuditDispatcher.getInstance().notifyListeners(null, new File(directory, filename), FileOperation.UPLOAD, 
				servlet.getUserName() == null ? getLinkCreatorName() : servlet.getUserName(), 
				ClientAddressResolver.getClientAddress(request), 
				key,
				getEndUserEmail(), 
				getCurrentMountingPoint(),
	    		0); 
		
		// The "image" content type always goes to the base class, whether or not a file of that
		// name already exists.
		if ("image".equals(contentType)) {
			return super.resolveTargetFile(directory, filename, contentType, errorMessage);
		}
		if (Settings.getInstance().getBoolean("overwriteExistingFileWhenUploading")) {
			return super.resolveTargetFile(directory, filename, contentType, errorMessage);
		} else {
			// Without overwriting, an existing name is replaced by makeUniqueName's result, which
			// is returned as given rather than passed through the base class.
			if (new File(directory, filename).exists()) {
				return new File(makeUniqueName(filename));
			} else {
				return super.resolveTargetFile(directory, filename, contentType, errorMessage);
			}
		}
	}
	
	// Uses the PLC_USER_NAME_SESSION_VALUE session name only when it exists and the request's
	// originalOperator matches a decoded value case-insensitively; otherwise it uses the servlet
	// user, which may be null.
	private String getCurrentUserName() {
		String u = null;
		if (request.getSession().getAttribute("PLC_USER_NAME_SESSION_VALUE") != null && 
			request.getAttribute("originalOperator") != null && 
			request.getAttribute("originalOperator").toString().equalsIgnoreCase(StringDecoder.decode(""))) {
			u = request.getSession().getAttribute("PLC_USER_NAME_SESSION_VALUE").toString();
		} else {
			u = servlet.getUserName();
		}
		return u;
	}
	
	// Reads a text file next to the configuration file. If the file is missing, it is written from
	// a bundled resource; if that fails, the backup location from SessionManager is renamed into
	// place. When both fail, or reading fails, a decoded default is returned.
	// sendUploadNotification uses the result as the mail template when readStoredValueOrNull
	// yields nothing.
	private String readStoredValue() {
		
		File src = new File (ServerSettings.getInstance().getConfigFilePath() + StringDecoder.decode(""));
		File oldLoc = SessionManager.getInstance().backupFile(src, StringDecoder.decode(""));
		if (!src.exists()) {
			try {
				// this file does not exist; try to create it
				FileUtils2.writeFile(src, FileUtils2.loadResource(ServerSettings.getInstance().getConfigDir() + StringDecoder.decode("")));
			} catch (AppException e) {
				
				// if this failed, then try to relocate
				boolean failed = true;
				// Relocation is attempted only when backupFile returned a location.
				if (oldLoc != null) {
					if (oldLoc.renameTo(src)) {
						failed = false;
						Logger2.log(30000, this, StringDecoder.decode(""));
					}
				}
				if (failed) {
					Logger2.log(40000, this, StringDecoder.decode(""));	
					
					// we tried creation and relocation and both failed; so return empty!
					return StringDecoder.decode("");
				}
			}
		}
		try {
			return FileUtils2.readFile(src);
		} catch (IOException e1) {
			Logger2.log(40000, this, e1.getMessage(), e1);
		}
		
		return StringDecoder.decode("");
	}
	
	@Override
	public boolean service() {
		
		// A missing or blank folder ends the request with true and no upload.
		String folderName = (String) request.getSession().getAttribute("CurrentPathValue");
		String url = request.getQueryString();
		Logger2.log(10000, "FileUpload", StringDecoder.decode("")+url+"\r\n"+dumpHeaders());

		if (folderName == null || folderName.trim().length() == 0) {
	    	Logger2.log(40000, this, StringDecoder.decode(""));	    	
			return true;
		}
		
    	// Stays true, so no token is needed, when disableCsrfPrevention is set or the
    	// enable.csrf.for.uploads property does not match the decoded value.
    	boolean allowed = true;
		if (!Settings.getInstance().getBoolean("disableCsrfPrevention")) {
			if (System.getProperty("enable.csrf.for.uploads", StringDecoder.decode("")).equalsIgnoreCase(StringDecoder.decode(""))) {
				String s = request.getParameter(StringDecoder.decode(""));
				if (s == null) {
					int index = -1;
					String param = StringDecoder.decode("");
					// Requires index > 0, so a match at the very start of the query string is
					// ignored. The substring takes everything after the name, including any later
					// parameters.
					if (url != null && (index = url.indexOf(param)) > 0) {
						try {
							s	= url.substring(index + param.length());		
						} catch (Throwable t) {
							Logger2.log(40000, this, StringDecoder.decode("")+url);	
						}
					}
				}
				// If no token was found, s is still null and validateCsrfToken rejects it.
				allowed = validateCsrfToken(s);
			}
		} 
		if (!allowed) {
			Logger2.log(30000, this, StringDecoder.decode("")+ClientAddressResolver.getClientAddress(request));	    	
			return true;
		}
		
		// A blocked mounting point raises alert type 3 and ends the request without uploading.
		if (!isMountPointAvailable()) {
	    	AlertNotifier.getInstance().notifyIfEnabled(request, 3,
	    			StringDecoder.decode("")+folderName, servlet.getUserName());
			return true;

		}
		
		// Over quota, the session's registry entry is replaced by a type 100 entry. The code then
		// waits 4 seconds, sets status 100 and invalidates the session. The usage buffer filled by
		// checkQuota is discarded.
		if (!checkQuota(new StringBuffer())) {
			SessionRegistry.getInstance().remove(request.getSession().getId());
			SessionEntry sr = new SessionEntry(false);
			sr.setName(StringDecoder.decode(""));
			sr.setSessionId(request.getSession().getId());
			sr.setType(100);
			sr.setDescription(StringDecoder.decode(""));
			SessionRegistry.getInstance().register(sr);
			FileUtils2.pause(4000);
			sr.setStatus(100);
			
			SessionRegistry.getInstance().invalidate(request.getSession().getId());
			return true;
		}
		
		boolean delayTest = false;
		if (request.getParameter(StringDecoder.decode("")) != null) {
			// The delay applies only when the parameter equals the compared value.
			delayTest = request.getParameter(StringDecoder.decode("")).equals("");
		}
		
		if (delayTest) {
			// The delay in milliseconds comes from a system property; a non-numeric value makes
			// Integer.parseInt throw.
			FileUtils2.pause(Integer.parseInt(System.getProperty(
					StringDecoder.decode(""), StringDecoder.decode(""))));
		}
		// The timer starts after any test delay, so took covers only the upload call.
		long before = System.currentTimeMillis();
		
		Logger2.log(10000, "FileUpload", StringDecoder.decode("")+folderName);
		AuditLogger.getInstance().audit(request, 20, StringDecoder.decode("")+folderName);
		List images = null;
		// Quick Share uploads get their own size limit, placed in the request as
		// max.upload.size.in.bytes before the upload call.
		if (request.getSession().getAttribute("QSFolderName4Upload") != null) {
			// Quick Share uploads use their own size limit
			long qsLimit = FileUtils2.parseSize(Settings.getInstance().getValue("maxSizeForQSReceiving", StringDecoder.decode("")));
			request.setAttribute("max.upload.size.in.bytes", new Long(qsLimit));
		}
		try {
			images = uploadFilesToDefaultDir(request, "dnload", "", folderName);
		} catch (AppException e) {
			// Only error code 1000005 sends HTTP 507 (Insufficient Storage); an IOException from
			// sendError is ignored. Every AppException makes service return false, the only false
			// result here.
			if (e.getCode() == 1000005) {
				try {
					response.sendError(507, StringDecoder.decode(""));	
				} catch (IOException e2) {
				}
			}
	    	return false;
		}
		long took = System.currentTimeMillis() - before;
		
		if (images != null && images.size() > 0) {
	    	Logger2.log(10000, "FileUpload", images.size() + StringDecoder.decode(""));	    	
	    	String mp = (String) request.getSession().getAttribute("CurrentMountingPoint");
			if (mp.endsWith(StringDecoder.decode(""))) {
				mp = mp.substring(0, mp.length() - 1);
			}
	    	
	    	long total = 0;
			for (int i = 0; i < images.size(); i++) {
				// Files carrying the checked-out marker name are skipped, so they get no audit
				// entry, email or listener call and are not counted in total.
				if (!((ImageInfo) images.get(i)).getFileName().equals("__ALREADY_CHECKED_OUT")) {
					AuditLogger.getInstance().audit(request, 12, StringDecoder.decode("")+((ImageInfo) images.get(i)).getFileName());
			    	Logger2.log(10000, "FileUpload", StringDecoder.decode("")+((ImageInfo) images.get(i)).getMimeType());
					// The file's MIME type is passed as the comment argument, and success is
					// always true here.
					sendUploadNotification(mp, new File(((ImageInfo) images.get(i)).getPath()), true, 
			    			took, ((ImageInfo) images.get(i)).getMimeType());
					ListenerRegistry.getInstance().notifyListenersWithFile(request, 
							new File(((ImageInfo) images.get(i)).getPath()), 2, 
							servlet.getUserName() == null ? StringDecoder.decode("") : servlet.getUserName(), 1, 
							this, ((ImageInfo) images.get(i)).getMimeType());
					
					total += ((ImageInfo) images.get(i)).getSize();
				}
			}
			
			// Clear the in-house Quick Share upload marker
			request.getSession().removeAttribute("InhouseUserUploadingFileForQS");
			
			// update the cache
			ArchiveFolder uf = ArchiveRegistry.getInstance().findFolder(servlet.getUserName());
			// Only the user-home mounting point starts a refresh of the user's folder; every
			// matching cache item is reloaded below.
			if (uf != null && mp.equals("SYNAMAN_USER_HOME")) {
				uf.startRefreshThread();
			}

			CacheItem ci = ArchiveRegistry.getInstance().find(mp);
			if (ci != null) {
				ci.load(true);
			}
			
			Logger2.log(10000, "FileUpload", StringDecoder.decode("")+total);
			
			// The time is stored only when at least one file came back, so an empty batch does not
			// extend the ten-second reuse window.
			request.getSession().setAttribute(LAST_UPLOAD_TIME, System.currentTimeMillis()+"");
			
	    } else {
	    	Logger2.log(10000, "FileUpload", StringDecoder.decode(""));
	    }
		
		return true;
	}
	
	// Builds a Hashtable of template values, renders the stored template with FileUtils2.render
	// and emails the recipients. It returns early when the in-house Quick Share marker is set,
	// when no recipient is found, or when no cache item matches the mounting point.
	public void sendUploadNotification(String mountPointPath, File uploadedFile, boolean success, long timeTaken, String comment) {
		// set when this came from Quick Share
		SessionManager.SessionRecord plo = (SessionManager.SessionRecord)request.getSession().getAttribute("QSFolderName4Upload");
		if (request.getSession().getAttribute("InhouseUserUploadingFileForQS") != null) {
			return;
		}
		int copyOfType = 1;
		String relPath = null;
		String fileLoc = null;
		String cUserName = null;
		
		StringBuffer email = new StringBuffer();
		int type = 4;
		// A Quick Share record makes this type 3: the recipient is the owner folder's alias and
		// relPath is the session id followed by the file name; otherwise type 4 is used.
		if (plo != null) {
			type = 3;
			cUserName = plo.getOwnerId();
			relPath = plo.getSessionId() + "" + uploadedFile.getName();
	
			ArchiveFolder u = ArchiveRegistry.getInstance().findFolder(cUserName);
			if (u != null) {
				fileLoc = u.getNotes();
				email.append(u.getAlias());
			} else {
				fileLoc = "";
			}
		} else {
			String userName = servlet.getUserName();
	    	if (userName == null) {
	    		userName = (String)request.getSession().getAttribute("PLC_USER_NAME_SESSION_VALUE");
	    	}
			ArchiveFolder uf = ArchiveRegistry.getInstance().findFolder(userName);

			CacheItem item = ArchiveRegistry.getInstance().findItem(mountPointPath, uf);
			if (item == null) {
				Logger2.log(40000, this, StringDecoder.decode(""));	
				return;
			}
			if (uploadedFile != null) {
				relPath = item.getRelativePath(uploadedFile);
			} else {
				relPath = item.getRootPath();
			}
			cUserName = uf.getName();
			fileLoc = uf.getNotes();
			// Recipients are the names of the enabled children of the item, joined by a decoded
			// separator.
			for (int i=0; i < item.getChildren().size(); i++) {
				if (((OptionState) item.getChildren().get(i)).isEnabled()) {
					if (email.length() == 0) {
						email.append(((OptionState) item.getChildren().get(i)).getName());
					} else {
						email.append(StringDecoder.decode("")).append(((OptionState) item.getChildren().get(i)).getName());
					}
				}
			}
			
			// also notify the public link creator
			if (request.getAttribute("NotifyToPublicLinkCreator") != null) {
				String creator = (String)request.getAttribute("NotifyToPublicLinkCreator");
				ArchiveFolder u1 = ArchiveRegistry.getInstance().findFolder(creator);
				if (u1 != null) {
					creator = u1.getAlias();
				}
				// The creator is added only if the lowercased recipient list does not already
				// contain the name as a substring.
				if (email.toString().toLowerCase().indexOf(creator.toLowerCase()) == -1) {
					if (email.length() == 0) {
						email.append(creator);
					} else {
						email.append(StringDecoder.decode("")).append(creator);
					}
				}
			}			
		}
		
		// With no recipients nothing is rendered or sent.
		if (email.length() == 0) {
			return;
		}

		boolean sendToSender = false;
		String toEmailId = readStoredValueOrNull();
		// A non-empty text from readStoredValueOrNull becomes the template and routes the mail
		// through sendEmailSafely; otherwise readStoredValue supplies it and sendAdminEmail is
		// used.
		if (toEmailId == null || toEmailId.isEmpty()) {
			toEmailId = readStoredValue();
		} else {
			sendToSender = true;
		}
		
		String userName = null;
		String u = null;
		
		if (request.getAttribute("PublicLinkEndUserName") != null) {
			userName = (String)request.getAttribute("PublicLinkEndUserName");
		} else {
			userName = StringDecoder.decode(""); 
		}
		
		if (request.getAttribute("PublicLinkEndUserEmail") != null) {
			u = (String)request.getAttribute("PublicLinkEndUserEmail");
		} else {
			u = StringDecoder.decode("");
		}
		
		String endUser = "";
		String sessionEmail;
		// A session email that differs from the request's email replaces it when the request's is
		// empty or matches a decoded value; otherwise the two are combined.
		if ((sessionEmail = (String) request.getSession().getAttribute("")) != null
				&& !sessionEmail.equalsIgnoreCase(u)) {
			if (u.isEmpty() || u.equalsIgnoreCase(StringDecoder.decode(""))) {
				u = sessionEmail;
			} else if (sendToSender) {
				u = sessionEmail + StringDecoder.decode("")+u+StringDecoder.decode("");
			} else {
				u = sessionEmail + StringDecoder.decode("")+u;
			}
		} 
		
		String fullName;
		if ((fullName = (String) request.getSession().getAttribute("eu4PL_FullName")) != null) {
			userName = fullName;
		} 
		
		String company;
		if ((company = (String) request.getSession().getAttribute("eu4PL_Company")) != null) {
			endUser = company;
		} 
		
		String notifyTo = Settings.getInstance().getValue(StringDecoder.decode(""), StringDecoder.decode(""));
    	Hashtable ht = new Hashtable();
    	// Servlet flags of 2 replace the folder notes in UserName with a decoded value.
    	if (servlet.getFlags() == 2) {
    		ht.put("UserName", StringDecoder.decode(""));
    	} else {
    		ht.put("UserName", fileLoc);
    	}
		String clientIp = null;
    	// The forwarded header is used only when UseForwardedIPForLogging equals the decoded value
    	// and the header is non-empty; otherwise the resolved client address is used.
    	if (System.getProperty("UseForwardedIPForLogging", "false").equals(StringDecoder.decode(""))) {
    		String xff = request.getHeader(StringDecoder.decode("")); 
	    	if (xff != null && xff.length() != 0) {
				clientIp = FileUtils2.getClientIp(xff, true);
	    	} else {
	    		clientIp = ClientAddressResolver.getClientAddress(request);
	    	}
    	} else {
    		clientIp = ClientAddressResolver.getClientAddress(request);
    	}

    	String qsFolder = mountPointPath;
		if (mountPointPath.equals("SYNAMAN_USER_HOME")) {
			qsFolder = StringDecoder.decode("");
		}
		
    	// When the request attribute is present, its values fill the file fields and no public
    	// file URL is built.
    	if (request.getAttribute(StringDecoder.decode("")) != null) {    		
			ht.put("FileName", (String)request.getAttribute(StringDecoder.decode("")));
			ht.put(StringDecoder.decode(""), (String)request.getAttribute(StringDecoder.decode("")));
			ht.put(StringDecoder.decode(""), (String)request.getAttribute(StringDecoder.decode("")));
        	
    	} else if (uploadedFile != null) {
    		// buildPublicFileUrl saves a descriptor for the file each time it is called, so each
    		// notification creates one.
    		ht.put("FileName", 
    				buildPublicFileUrl(mountPointPath, relPath, uploadedFile.getName(), cUserName));
        	ht.put(StringDecoder.decode(""), FileUtils2.formatSize(uploadedFile.length()));
        	if (type == 3) {
            	ht.put(StringDecoder.decode(""), uploadedFile.getName());
        	} else {
        		ht.put(StringDecoder.decode(""), relPath);
        	}
        	
    	}
		ht.put(StringDecoder.decode(""), userName);
		ht.put(StringDecoder.decode(""), u);
		ht.put(StringDecoder.decode(""), endUser);
		
		// Quick Share uploads in the QUICK_SHARE_MP folder get a decoded label instead of the
		// folder name.
		if ((type == 3) && (qsFolder.equals("QUICK_SHARE_MP"))) {
	 		ht.put(StringDecoder.decode(""), StringDecoder.decode(""));
		} else {
			ht.put(StringDecoder.decode(""), qsFolder);
		}
		ht.put(StringDecoder.decode(""), FileUtils2.formatDuration(timeTaken));
    	ht.put(StringDecoder.decode(""), clientIp);
    	ht.put("Status", success ? 
    			StringDecoder.decode("") : 
    				StringDecoder.decode(""));
    	
    	ht.put(StringDecoder.decode(""), getServerUrl());
    	
		String notifyMsg = FileUtils2.render(toEmailId, 
				ht, 
				sendToSender ? StringDecoder.decode("") : StringDecoder.decode(""));
		
		// A non-blank comment is appended to the message. It is stored with the file only when
		// comments are not ignored, the file is non-null and isSafeValue accepts it; otherwise it
		// is logged with the client address.
		if (comment != null && comment.trim().length() > 0) {
			notifyMsg += StringDecoder.decode("")+comment;
			if (!Settings.getInstance().getBoolean("ignoreCommentsFromPublicLinkUpload")) {
				if (AbstractPage.isSafeValue(StringDecoder.decode(""), comment, false) && uploadedFile != null) {
					CacheStore.getInstance().store(DirectoryTreeFormatter.getRootDir(), 
							uploadedFile,
							comment, 
							StringDecoder.decode("")+clientIp);
				} else {
					Logger2.log(30000, this, StringDecoder.decode("")+
							ClientAddressResolver.getClientAddress(request)+StringDecoder.decode("") + comment);	
				}
			}
		}
		int rv = -1;
		if (sendToSender) {
			EmailSender es = new EmailSender();
	    	rv = es.sendEmailSafely(email.toString(), notifyTo, notifyMsg);
		} else {
			EmailSender es = new EmailSender();
			rv = es.sendAdminEmail(email.toString(), notifyTo, notifyMsg);
		}
    	// A result of 3 is logged at error level; other results are not checked.
    	if (rv == 3) {
        	Logger2.log(40000, this, StringDecoder.decode(""));	
    	}
	}
	
	// Gives the link creator's folder alias, the raw creator name when no folder is found, or a
	// decoded default when the request names no creator.
	private String getLinkCreatorName() {
		String creator = (String)request.getAttribute("NotifyToPublicLinkCreator");
		if (creator != null) {
			ArchiveFolder u1 = ArchiveRegistry.getInstance().findFolder(creator);
			if (u1 != null) {
				creator = u1.getAlias();
			}
		}
		if (creator == null) {
			creator = StringDecoder.decode("");
		}
		return creator;
	}
	
	// Same creation step as readStoredValue, but without relocation from a backup: creation or
	// read failure gives null, which sends the caller to readStoredValue.
	private String readStoredValueOrNull() {
		File src = new File (ServerSettings.getInstance().getConfigFilePath() + StringDecoder.decode(""));
		if (!src.exists()) {
			try {
				// this file does not exist; try to create it
				FileUtils2.writeFile(src, FileUtils2.loadResource(ServerSettings.getInstance().getConfigDir() + StringDecoder.decode("")));
			} catch (AppException e) {
		    	Logger2.log(30000, this, StringDecoder.decode(""));	
				return null;
			}	
		}
		try {
			return FileUtils2.readFile(src);
		} catch (IOException e1) {
			Logger2.log(40000, this, e1.getMessage(), e1);
		}
		return null;
	}
	
	// For the user home, the owner is the signed-in user or the public link's owner. With
	// quotaAction 1 (default) an over-quota owner is blocked; 2 alerts and blocks; 3 alerts but
	// allows; any other value allows. Other mounting points are blocked only when their item is
	// outdated.
	private boolean checkQuota(StringBuffer usage) {
		String mp = (String)request.getSession().getAttribute("CurrentMountingPoint");
		
		if (mp.endsWith(StringDecoder.decode(""))) {
			mp = mp.substring(0, mp.length() - 1);
		}
		if (mp.equalsIgnoreCase("SYNAMAN_USER_HOME")) {
			String user = servlet.getUserName();
			if (user == null) {
				SessionManager.SessionRecord plo = (SessionManager.SessionRecord)request.getAttribute("PublicLinkObjectInSession");
				// This user is a public link
	    		if (plo != null) {
	    			user = plo.getOwnerId();
	    		}
			} 

			ArchiveFolder uf = ArchiveRegistry.getInstance().findFolder(user);
			if (uf != null && uf.isOverQuota()) {
				usage.append(user);
				Logger2.log(30000, this, StringDecoder.decode("")+servlet.getUserName()+StringDecoder.decode("")+uf.getRawSizeSpec()+StringDecoder.decode("")+uf.formatUsage(false));	
				
				int quotaAction = Settings.getInstance().getIntOrDefault("quotaAction", 1);
				
				if (quotaAction == 2) {
					AlertNotifier.getInstance().notifyIfEnabled(request,
							6, StringDecoder.decode(""), user);
				}
				if (quotaAction == 3) {
					AlertNotifier.getInstance().notifyIfEnabled(request,
							6, StringDecoder.decode(""), user);
					
				}
				if (quotaAction == 1 || quotaAction == 2) {
					return false;
				}
			}
		} else { 
			// A mounting point with no matching item passes the quota check.
			CacheItem item = ArchiveRegistry.getInstance().findItem(mp, request);
			if (item != null) {
				if (item.isOutdated()) {
			    	Logger2.log(20000, this, StringDecoder.decode("")+servlet.getUserName()+StringDecoder.decode("")+item.getAlias());	
					return false;
				}
			}
		}
		return true;
	}
	
	// The parameters carry other data than their names say: directory gets the mounting point,
	// folderName the relative path and label the owner name. Any AppException or ConfigException
	// falls back to the bare file name.
	private String buildPublicFileUrl(String directory, String folderName, String fileName, String label) {
		
		try {
			FileDescriptor holder = new FileDescriptor();
			holder.setTag(fileName); // tag is the file name
			holder.setFileName(folderName);// file means folder
			holder.setDirectory(directory);
			holder.setLabel(label); 
			DfdHolderStore store = new DfdHolderStore();
			store.addHolder(holder);
			store.save();
			
			String folderId = SessionManager.getBaseUrl(true);

			// The URL is the base URL plus the saved holder's extension, so it must be read after
			// store.save().
			folderId += StringDecoder.decode("") +holder.getExtension();
			return StringDecoder.decode("")+folderId+StringDecoder.decode("")+fileName+StringDecoder.decode("");
		} catch (AppException e) {
			Logger2.log(40000, this, StringDecoder.decode("")+e.getMessage());	
			return fileName;
		} catch (ConfigException e) {
			Logger2.log(40000, this, StringDecoder.decode("")+e.getMessage());	
			return fileName;
		}
	}
	
	// null when the session has no mounting point
	private String getCurrentMountingPoint() {
		String mp = (String)request.getSession().getAttribute("CurrentMountingPoint");
		if ((mp != null) && mp.endsWith(StringDecoder.decode(""))) {
			mp = mp.substring(0, mp.length() - 1);
		}
		return mp;
	}
	
	// A missing or empty request email falls back to a decoded default.
	private String getEndUserEmail() {
		String email = (String) request.getAttribute("PublicLinkEndUserEmail");
		if (email == null || email.isEmpty()) 
			email = StringDecoder.decode("");
		
		return email;
	}
	
	// Runs on each saved file: an anonymous upload to the user home is skipped entirely. A licence
	// level of 3 or more scans the file. An infected file is deleted or moved aside and never
	// encrypted, and a clean one is encrypted when the user has access to the mounting point.
	@Override
	protected void processSavedFile(File uploadedFile) {

		String loginFolder = getCurrentMountingPoint();
		String loginName = getCurrentUserName();
		// loginFolder is null when the session has no mounting point, and equals would then throw.
		if (loginName == null && loginFolder.equals("SYNAMAN_USER_HOME")) {
			Logger2.log(30000, this, StringDecoder.decode(""));
			return;
		}
		
		// Virus scan of the saved file
		if (LicenseState.getInstance().getLevel() >= 3) {
			ScanResult scanResult = AntiVirusConfig.getInstance().scan(uploadedFile);
			// A non-null result means the file was found infected.
			if (scanResult != null) {
				// Infected
				String log = StringDecoder.decode("") + ClientAddressResolver.getClientAddress(request) + StringDecoder.decode("") + loginName;
				AntiVirusConfig.getInstance().logScanResult(uploadedFile, request, scanResult, loginName);
	        	
				// Delete it?
				if (AntiVirusConfig.getInstance().isDeleteInfected()) {
	        		Logger2.log(10000, "ANTI_VIRUS_LOG", StringDecoder.decode("") + uploadedFile + log);
	        		uploadedFile.delete();
	        		return;
				}
				
				// Otherwise move it aside
				File quarantineFolder = new File(uploadedFile.getAbsolutePath() + StringDecoder.decode(""));
	        	Logger2.log(10000, "ANTI_VIRUS_LOG", StringDecoder.decode("") + uploadedFile + StringDecoder.decode("") + quarantineFolder + log);
	        	
				boolean moved = FileInfoTool.createOperations().move(uploadedFile, quarantineFolder); 
	        	if (!moved) {
					Logger2.log(40000, this, StringDecoder.decode(""));
	        	}
				return;
			}
		}

		boolean access = ArchiveRegistry.getInstance().hasAccess(loginFolder, loginName);

		if (access) {
			// Encrypt the saved file
			String ENCRYPTION_KEY = LicenseStore.getInstance().getEncryptionKey();
			FileEncryptor2 encryptor = new FileEncryptor2();
			// A result of 1 is success; any other code is logged with the code and the method
			// returns.
			int result = encryptor.encryptFile(uploadedFile, ENCRYPTION_KEY);
			if (result != 1) {
				Logger2.log(30000, this, StringDecoder.decode("")+result);	
				return;

			}

			if (result == 1) {
	        	Logger2.log(10000, "UploadCsrf", StringDecoder.decode("")+uploadedFile);
			}
		}
	}
	
}
