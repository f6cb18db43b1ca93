/*
 * Keeps an in-memory list of session records, saves it one encoded line per record to a file under
 * the server home, and rebuilds it from that file when the single instance is created. Static
 * helpers build the public base URL from server settings; registerSession and startSessionRequest
 * use it to make links. startSessionRequest adds a record and returns link markup, or fills a mail
 * template and sends it. validateSessionRequest checks an incoming id against a per-directory
 * record file. The nested SessionRecord reads and writes the line format, which has several
 * layouts keyed by the build number at its start.
 */
package com.velronia.wefmanager.support;

import com.velronia.ajaxfe.client.FileEntry;
import com.calnodor.TextEscaper;
import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils;
import com.velronia.util.FileUtils2;
import com.velronia.util.NetworkAddresses;
import com.velronia.util.Tokenizer;
import com.velronia.dns.lookup.NetmaskFormatter;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.util.ProgramUpdater;
import com.velronia.sradef.auth.LoginGateHandler;
import com.velronia.wefmanager.actions2.DiscoveryPage;
import com.velronia.wefmanager.cache.CacheFolder;
import com.velronia.wefmanager.cache.UserDirectory;
import com.velronia.wefmanager.model.FileInfo;
import com.velronia.wefmanager.model.StatusText;
import unnamed.StringDecoder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.mail.internet.MimeUtility;
import javax.servlet.http.HttpServletRequest;

/**
 * Maintains session records.
 * 
 */
public class SessionManager {
	private static final String EMPTY_TEXT = "";
	/**
	 * validateSessionRequest rejects any trimmed id whose length differs from this. initialize
	 * builds ids from a persist-dependent prefix plus SESSION_ID_LENGTH - 1 random characters.
	 */
	private static final int SESSION_ID_LENGTH = 11;
	/**
	 * Read once, when the class loads, from a system property. findIndexFile matches file names
	 * against it.
	 */
	public static final String FILE_PREFIX = System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
	
	/**
	 * Records are added by registerSession and removed by removeSession. Expired records are
	 * skipped when the file is loaded and left out when it is saved.
	 */
	private List<SessionRecord> sessions = new Vector<SessionRecord>();
	/**
	 * Created on the first getInstance call.
	 */
	private static SessionManager instance = null;
	
	/**
	 * Picks a protocol, then asks buildServerAddress for host and port. When a port setting is
	 * positive and another setting matches a fixed value, the protocol is switched and viaProxy is
	 * passed on. That makes buildServerAddress read the other port setting and also drop port 443.
	 * A scheme-like prefix at the start of the address is cut off so it is not doubled after the
	 * protocol. addSlash appends a trailing separator.
	 */
	public static String buildBaseUrl(boolean useConfigHost, boolean addSlash) throws ErrorCodeException {
		int port = ServerSettings.getInstance().getInt("", 0);
		String protocol = StringDecoder.decode("");
		boolean viaProxy = false;
		if ((port > 0) && (ServerSettings.getInstance().getString("", StringDecoder.decode("")).equalsIgnoreCase(StringDecoder.decode("")))) {
			protocol = StringDecoder.decode("");
			viaProxy = true;
		}
		// A null address is concatenated as is, since only non-null values are trimmed.
		String address = buildServerAddress(useConfigHost, viaProxy);
		if (address != null) {
			if (address.toLowerCase().startsWith(StringDecoder.decode(""))) {
				address = address.substring(StringDecoder.decode("").length());
			} else if (address.toLowerCase().startsWith(StringDecoder.decode(""))) {
				address = address.substring(StringDecoder.decode("").length());
			}
		}
		return addSlash ? protocol + address + StringDecoder.decode("") : protocol + address + "";
	}
	
	/**
	 * Reads the record file in the directory named by name under storage directory 3. Returns null
	 * when that directory is missing or the file cannot be read.
	 */
	public SessionRecord loadSession(String name) {
		SessionRecord sr = new SessionRecord();
		if (sr.loadFromFile(name)) {
			return sr;
		}
		return null;
	}
	

	/**
	 * The file is loaded before the directories are pruned. Pruning uses its own per-directory
	 * record files, not the list.
	 */
	private SessionManager() {
		loadSessionsFromFile();
		cleanupDirectories();
	}

	/**
	 * Persist all active sessions to file.
	 * 
	 * @return true
	 */
	public synchronized boolean saveSessions() {
		// Rewrites the whole file from the list: it deletes the old file, then writes only records
		// whose expiry is still ahead. Expired records are logged and left out of the file but
		// stay in memory. Returns true even when the file cannot be opened.
		File file = getSessionFile();
		if (file.exists()) {
			file.delete();
		}
		try {
			// Taken once so every record is measured against the same instant.
			long now = System.currentTimeMillis();
			PrintWriter pw = new PrintWriter(new BufferedOutputStream(new FileOutputStream(file)));
			for (int i = 0; i < sessions.size(); i++) {
				if (sessions.get(i).expiresAt > now) {
					pw.println(sessions.get(i).encodeRecord());
				} else {
					PerfLog.logAt(20000, this, StringDecoder.decode("") + sessions.get(i).sessionId + StringDecoder.decode(""));
				}
			}
			pw.close();
		} catch (FileNotFoundException fnfe) {
			PerfLog.logAt(40000, this, fnfe.getMessage(), fnfe);
		}
		return true;
	}

	/**
	 * Resolves host text and, when needed, a port. If the chosen setting already has a colon after
	 * its first character, it is returned unchanged. Otherwise a port is appended after a
	 * separator, except that port 80, and port 443 when useHostname is set, are left off. For
	 * example, host "h" with port 8080 gives "h", then the separator, then "8080"; with port 80 it
	 * gives "h".
	 */
	private static String buildServerAddress(boolean useConfigHost, boolean useHostname) throws ErrorCodeException {
		String address = null;
		boolean computeAddress = false;
		if (useConfigHost) {
			address = ServerSettings.getInstance().getString("", "");
			// A blank configured host falls back in turn to a raw setting plus a suffix, then the
			// discovery page, then its cached name. If none gives an address, an
			// ErrorCodeException is thrown.
			if (address.trim().length() == 0) {
				boolean computeHostname = ((ServerSettings.getInstance().isUnset("") == true) && (ServerSettings.getInstance().getString("", "").length() > 0));
				address = computeHostname ? ServerSettings.getInstance().getRawString("") + StringDecoder.decode("") : null;
				if (address == null) {
					StringBuffer sb = new StringBuffer();
					// On success fetchDiscoveryInfo writes the address into sb; the second buffer
					// is not read here.
					if (DiscoveryPage.fetchDiscoveryInfo(sb, new StringBuffer())) {
						address = sb.toString();
					} else if (FileUtils2.isValidAddress(DiscoveryPage.cachedName)) {
						address = DiscoveryPage.cachedName;
					} else {
						throw new ErrorCodeException(StringDecoder.decode(""));
					}
					computeAddress = true;
				}
			} else {
				// indexOf returns 0 for a leading colon, and that case still gets a port appended.
				int cx = address.indexOf(':');
				if (cx > 0) {
					computeAddress = false;
				} else {
					computeAddress = true;
				}
			}
		} else {
			// When useConfigHost is false, a blank setting falls back to this machine's IPv4
			// address.
			address = ServerSettings.getInstance().getString("", "");
			if (address.trim().length() == 0) {
				computeAddress = true;
				address = NetworkAddresses.getIPv4Address();
			} else {
				// An address that already carries a port is used as is
				int cx = address.indexOf(':');
				if (cx > 0) {
					computeAddress = false;
				} else {
					computeAddress = true;
				}
			}
		}

		if (!computeAddress) {
			return address;
		} else {
			int port;
			// useHostname reads one port setting. Otherwise one setting is tried, and a second is
			// tried when the first is not positive.
			if (useHostname) {
				port = ServerSettings.getInstance().getInt("", 0);
			} else {
				port = ServerSettings.getInstance().getInt("", 0);
				if (port <= 0) {
					port = ServerSettings.getInstance().getInt("", 0);
				}
			}
			// With no positive port, the address cannot be completed and an ErrorCodeException is
			// thrown.
			if (port <= 0) {
				throw new ErrorCodeException(StringDecoder.decode(""));
			} else {
				if (port == 80) {
					return address;
				} else if (useHostname && (port == 443)) {
					return address;
				} else {
					return address + StringDecoder.decode("") + port;
				}
			}
		}
	}

	/**
	 * Base URL with trailing separator, then a fixed path segment, then the session id. Used for
	 * both URLs in listSessionInfos and for the URL registerSession returns.
	 */
	private String buildUrlWithPath(boolean useConfigHost, String sessionId) throws ErrorCodeException {
		String baseUrl = getBaseUrl(useConfigHost);
		return baseUrl + StringDecoder.decode("") + sessionId;
	}

	/**
	 * The caller passes persist as freeVersion, so this picks one of two template names. On first
	 * use the bundled resource is copied to the home directory, so a local edit to that copy is
	 * what gets read later. Returns EMPTY_TEXT on any IO error.
	 */
	private String readCachedFile(boolean freeVersion) {
		String prefix = freeVersion ? StringDecoder.decode("") : StringDecoder.decode("");
		File htmlFile = new File(ServerConfig.getInstance().getHomeWithSeparator() + prefix);
		try {
			if (!htmlFile.exists()) {
				FileUtils2.saveText(htmlFile, FileUtils2.readResourceText(StatusText.getInstance().describeDefault() + prefix));
			}
			return FileUtils2.readText(htmlFile, "");
		} catch (IOException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		}
		return EMPTY_TEXT;
	}

	/**
	 * Returns 0 when the id holds no readable timestamp, so listSessionInfos can still build an
	 * entry.
	 */
	private long parseTimestamp(String fname) {
		try {
			return FileUtils2.timestampOf(fname);
		} catch (ErrorCodeException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + fname);
		}
		return 0;
	}

	/**
	 * Returns null when the HTTP session has no login gate attribute. Otherwise it looks up the
	 * user folder by the gate's login page value.
	 */
	private CacheFolder findSessionFromRequest(HttpServletRequest request) {
		LoginGateHandler gate = (LoginGateHandler) request.getSession().getAttribute(StringDecoder.decode(""));
		if (gate == null) {
			return null;
		}
		String sessionId = gate.getLoginPage();
		return UserDirectory.getInstance().findFolder(sessionId);
	}

	/**
	 * Scans storage directory 3. An entry whose listing is an empty array is deleted outright. Any
	 * other entry is loaded as a record by its name and deleted only if it has expired. Any
	 * Throwable, for example from a directory that cannot be listed, is logged rather than thrown,
	 * so construction still finishes.
	 */
	public void cleanupDirectories() {
		try {
			File dir = StorageDirectories.getInstance().getDirectory(3);
			File[] files = dir.listFiles();
			for (File file : files) {
				// File.list returns null for a plain file, so plain files never count as empty
				// here.
				boolean deleteTreeAlways = (file.list() != null) && (file.list().length == 0);
				if (deleteTreeAlways) {
					FileUtils.deleteTree(file);
				} else {
					SessionRecord sr = loadSession(file.getName());
					if ((sr != null) && sr.isExpired()) {
						PerfLog.logAt(20000, this, StringDecoder.decode("") + file + StringDecoder.decode(""));
						FileUtils.deleteTree(file);
					}
				}
			}
		} catch (Throwable t) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + t.getClass().getName() + StringDecoder.decode("") + t.getMessage());
		}
	}

	/**
	 * Maps each record to one FileInfo. A record whose URLs cannot be built is logged and left
	 * out, so the result may be shorter than the list.
	 */
	public List<FileInfo> listSessionInfos() {
		List<FileInfo> entries = new ArrayList<FileInfo>();
		for (int i = 0; i < sessions.size(); i++) {
			FileInfo fi = new FileInfo();
			try {
				// Title uses the configured host and owner uses the local address, so the two can
				// differ for the same record.
				fi.setTitle(buildUrlWithPath(true, sessions.get(i).sessionId));
				fi.setOwner(buildUrlWithPath(false, sessions.get(i).sessionId));
				fi.setLastModified(parseTimestamp(sessions.get(i).sessionId));
				fi.setExpiresAt(sessions.get(i).expiresAt);
				fi.setLocation(sessions.get(i).sessionId);
				fi.setHidden(sessions.get(i).persistent);
				fi.setDescription(sessions.get(i).ownerId);
				fi.setExpanded(sessions.get(i).secure);
				fi.setReadOnly(true);
				fi.setPath(sessions.get(i).label);
				fi.setContentType(sessions.get(i).extraData);
				entries.add(fi);
			} catch (ErrorCodeException e) {
				PerfLog.logAt(40000, this, e.getMessage(), e);
			}
		}
		return entries;
	}

	/**
	 * When the system property matches, the id is appended directly to the base URL without a
	 * trailing slash. Otherwise it follows the base URL with slash and a fixed path segment.
	 */
	public String buildPageUrl(String sessionId) throws ErrorCodeException {
		boolean freeVersion = System.getProperty("", StringDecoder.decode("")).equalsIgnoreCase(StringDecoder.decode(""));
		if (freeVersion) {
			return buildBaseUrl(true, false) + sessionId;
		}
		return getBaseUrl(true) + StringDecoder.decode("") + sessionId;
	}
	
	/**
	 * The new record is not added to the in-memory list or saved.
	 */
	public SessionRecord createSession(String requestorId, boolean persist) {
		SessionRecord sr = new SessionRecord();
		sr.initialize(requestorId, persist);
		return sr;
	}

	/**
	 * Returns 0 to reject, 1 for a matching non-persistent record and 2 for a persistent one. The
	 * cheap checks on length and characters run before the settings flag, the licence check and
	 * the disk read. For example, an id that is 11 characters after trimming spaces passes the
	 * length check.
	 */
	public int validateSessionRequest(String inputSessionId, HttpServletRequest request) {
		if (inputSessionId == null) {
			return 0;
		}
		inputSessionId = inputSessionId.trim();
		if (inputSessionId.length() != SESSION_ID_LENGTH) {
			return 0;
		}
		if (!FileUtils2.isValidId(inputSessionId)) {
			return 0;
		}
		// Bit 512 of the server flags turns off all id validation.
		if (ServerSettings.getInstance().isFlagSet(512L)) {
			return 0;
		}
		com.velronia.wefmanager.core.LicenseChecker lm = new com.velronia.wefmanager.core.LicenseChecker();
		// A licence status below 3 rejects every id.
		if (lm.getLicenseStatus(true) < 3) {
			return 0;
		}
		// The id reaches the file path only after the length and character checks.
		SessionRecord sr = loadSession(inputSessionId);
		if (sr == null) {
			return 0;
		}
		if (sr.sessionId.equals(inputSessionId)) {
			if (sr.isPersistent()) {
				// Only persistent records are bound to the HTTP session. One attribute is removed
				// so stale state from an earlier session does not remain.
				request.getSession().setAttribute("", inputSessionId);
				request.getSession().setAttribute("", sr);
				request.getSession().removeAttribute("");
			}
			return sr.isPersistent() ? 2 : 1;
		}
		return 0;
	}

	/**
	 * Returns true as soon as any record in the list has an expiry time after now.
	 */
	public boolean hasActiveSessions(String ownerId) {
		long now = System.currentTimeMillis();
		for (int i = 0; i < sessions.size(); i++) {
			if (sessions.get(i).expiresAt > now) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Always asks buildBaseUrl for a trailing separator.
	 */
	public static String getBaseUrl(boolean forceWebAddress) throws ErrorCodeException {
		return buildBaseUrl(forceWebAddress, true);
	}

	/**
	 * Builds the token and its URL first; an ErrorCodeException from either leaves the list
	 * unchanged. Only then is the record added and the whole file rewritten. Returns the URL, not
	 * the bare id. The label argument is stored as prefix and fileName as label. Only the
	 * password's hashCode is kept, so passwd must be non-null.
	 */
	public synchronized String registerSession(String label, String directory, String[] fileNames, 
			boolean persist, boolean forceWebAddress, long expiresAt, String id, 
			String ownerId, String passwd, String extraData, String fileName, boolean secure) 
	throws ErrorCodeException {
		id = generateToken(id);
		String uil = buildUrlWithPath(forceWebAddress, id);
		SessionRecord sr = new SessionRecord();
		sr.expiresAt = expiresAt;
		sr.setFileNames(fileNames);
		sr.sessionId = id;
		sr.directory = directory;
		sr.persistent = persist;
		sr.prefix = label;
		sr.ownerId = ownerId;
		sr.secure = secure;
		sr.priority = passwd.hashCode();
		sr.label = fileName;
		sr.extraData = extraData;
		sessions.add(sr);
		// Each registration rewrites the whole file, which also drops any expired records from it.
		saveSessions();
		return uil;
	}

	/**
	 * Renames f to its name plus a separator and the formatted current time, and returns the new
	 * file. Returns null when f is null or missing, when its contents already contain newName,
	 * when the read fails, or when the rename fails.
	 */
	public File backupFile(File f, String newName) {
		if ((f != null) && f.exists()) {
			try {
				String contents = FileUtils2.readContents(f);
				if (contents.indexOf(newName) != -1) {
					return null;
				}
				File bfile = new File(f.getParentFile(), f.getName() + StringDecoder.decode("") + FileUtils2.formatFileTime(System.currentTimeMillis()));
				if (f.renameTo(bfile)) {
					return bfile;
				}
			} catch (IOException e) {
				PerfLog.logAt(40000, this, StringDecoder.decode("") + f + StringDecoder.decode("") + e.getMessage() + StringDecoder.decode(""));
			}
		}
		return null;
	} 

	/**
	 * Fills the template from readCachedFile through a token map. Perpetual shares get fixed text
	 * in place of a date. ownerName is HTML-attribute-escaped only when the system property
	 * matches.
	 */
	private String renderTemplate(boolean persist, String displayName, String linkureName, String ownerName, String expiryTime, boolean isPerpetual) {
		String template = readCachedFile(persist);
		if (System.getProperty("", "").equals(StringDecoder.decode(""))) {
			ownerName = TextEscaper.escapeHtmlAttribute(ownerName);
		}
		Hashtable<String, String> tokens = new Hashtable<String, String>();
		tokens.put(StringDecoder.decode(""), displayName);
		tokens.put(StringDecoder.decode(""), linkureName);
		tokens.put(StringDecoder.decode(""), ownerName);
		if (!isPerpetual) {
			tokens.put(StringDecoder.decode(""), expiryTime);
		} else {
			tokens.put(StringDecoder.decode(""), StringDecoder.decode(""));
		}
		return FileUtils2.replaceTokens(template, tokens, StringDecoder.decode(""));
	}

	/**
	 * One fixed file name under the server home holds all records.
	 */
	private File getSessionFile() {
		return new File(ServerConfig.getInstance().getHomeWithSeparator() + StringDecoder.decode(""));
	}

	/**
	 * Needs at least 26 characters. The first 13 must form a timestamp and character 13 is
	 * skipped. The middle runs from index 14 to length - 5, and the last 5 form the tail. For a
	 * 26-character token the middle is indexes 14 to 20, seven characters. If the middle has an
	 * 'A' after its first character, it is rewritten and must then be a valid address.
	 */
	public boolean isValidToken(String tk) {
		if ((tk != null) && (tk.length() >= 26)) {
			String timestamp = tk.substring(0, 13);
			String gg = tk.substring(14, tk.length() - 5);
			String dd = tk.substring(tk.length() - 5, tk.length());
			boolean refTest = gg.indexOf('A') > 0;
			if (refTest) {
				String ip = FileUtils2.substitute(gg, "", StringDecoder.decode(""));
				if (!FileUtils2.isValidAddress(ip)) {
					return false;
				}
			}
			if (!FileUtils2.isTimestamp(timestamp)) {
				return false;
			}
			if (dd.length() != 5) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Works out the expiry date and resolves the caller's folder, then registers the session.
	 * Without a file name it returns link markup. With one, it renders the template and mails it.
	 * errorCode records how far the work got so the catch block can choose the message shown in
	 * je. Any failure returns EMPTY_TEXT.
	 */
	public String startSessionRequest(HttpServletRequest request, String pathPrefix, String requestedPath,
			String[] fileNames, boolean persist, int expiresInDays, boolean forceWebAddress, String contactName, 
			String fileName, String recipientEmail, String intendedUserDir,
			String replyToEmail, String passwd, boolean secure, FileEntry je) {

		// A non-numeric property value throws NumberFormatException, which this method does not
		// catch. A positive maximum replaces -1 and caps larger values.
		int maxExpiredInDaysAllowable = Integer.parseInt(System.getProperty("", ""));
		if (maxExpiredInDaysAllowable > 0) {
			if (expiresInDays == -1) {
				expiresInDays = maxExpiredInDaysAllowable;
			} else if (expiresInDays > maxExpiredInDaysAllowable) {
				expiresInDays = maxExpiredInDaysAllowable;
			}
		}
		// For example, 7 days gives now plus 604,800,000 ms. -1 is kept only when there is no
		// positive maximum, and it becomes a fixed far-future time.
		long expiryDate = System.currentTimeMillis() + (expiresInDays * 24L * 3600L * 1000L);
		if (expiresInDays == -1) {
			expiryDate = 9999999999999L;
		}
		String label;
		// The reply-to address becomes the owner name in the mail when it is not blank.
		if ((replyToEmail != null) && (replyToEmail.trim().length() != 0)) {
			label = replyToEmail;
		} else {
			label = StringDecoder.decode(""); 
		}
		int errorCode = 0;
		try {
			CacheFolder cacheFolder = findSessionFromRequest(request);
			// No login gate or folder means nothing can be registered. je gets an error name and
			// the method returns at once.
			if (cacheFolder == null) {
				PerfLog.logAt(40000, this, StringDecoder.decode(""));
				je.setName(StringDecoder.decode(""));
				return EMPTY_TEXT;
			}
			errorCode = 1;
			// The client address is passed as the token seed and the folder name is stored as the
			// owner.
			String ownerId = ClientAddressResolver.getClientAddress(request);
			String sessionId = registerSession(pathPrefix, requestedPath, fileNames, persist, forceWebAddress, expiryDate, ownerId,
					cacheFolder.getName(), passwd, contactName, fileName, secure);
			errorCode = 2;
			je.setSelected(false);
			je.setTimestamp(expiryDate);
			je.setOwner(StringDecoder.decode(""));
			je.setLocked(secure);
			je.setReadOnly((passwd != null) && (passwd.length() > 0));
			je.setDescription(sessionId);
			// Without a file name no mail is sent. The markup embeds the new id twice, and its
			// wording depends on persist.
			if ((fileName == null) || (fileName.trim().length() == 0)) {
				je.setHidden(true);
				return StringDecoder.decode("") + (persist ? StringDecoder.decode("") : StringDecoder.decode("")) + StringDecoder.decode("") + StringDecoder.decode("") + sessionId + StringDecoder.decode("") + sessionId + StringDecoder.decode("");
			} else {
				errorCode = 3;
				// A negative expiresInDays marks the share as perpetual in the template.
				String body = renderTemplate(persist, contactName, sessionId, label, FileUtils2.formatDate(expiryDate), expiresInDays < 0);
				String sendAs;
				if (persist) {
					sendAs = ServerSettings.getInstance().getString(StringDecoder.decode(""), StringDecoder.decode(""));
				} else {
					sendAs = ServerSettings.getInstance().getString(StringDecoder.decode(""), StringDecoder.decode(""));
				}
				// Any non-null intendedUserDir replaces the configured sender address.
				if ((intendedUserDir != null) && (intendedUserDir.length() >= 0)) {
					sendAs = intendedUserDir;
				}
				String sentBy;
				// A folder whose name matches a fixed value uses a configured sender; any other
				// folder uses its own alias.
				if (cacheFolder.getName().equalsIgnoreCase("")) {
					sentBy = ServerSettings.getInstance().getString("", "");
				} else {
					sentBy = cacheFolder.getAlias();
				}
				errorCode = 4;
				// Falls back to the sender when the setting matches a fixed value. An address that
				// fails validation is logged and cleared so it is not used.
				String adminEmail = ServerSettings.getInstance().getString(StringDecoder.decode(""), "");
				if (adminEmail.equals(StringDecoder.decode(""))) {
					adminEmail = sentBy;
				}
				if ((adminEmail.length() > 0) && (!EmailValidator.isValidEmail(adminEmail))) {
					PerfLog.logAt(40000, this, StringDecoder.decode("") + adminEmail);
					adminEmail = "";
				}
				boolean sendBcc = ServerSettings.getInstance().getString(StringDecoder.decode(""), StringDecoder.decode("")).equals(StringDecoder.decode(""));
				errorCode = 5;
				// Reaching this call sets errorCode to 5, so a failure here gets its own message
				// in je.
				new EmailSender().deliver(sentBy, cacheFolder.getDisplayName(), fileName, recipientEmail, adminEmail, sendAs, body, null, sendBcc, true, true);
				je.setHidden(true);
				je.setSelected(true);
				return StringDecoder.decode("") + fileName + StringDecoder.decode("") + StringDecoder.decode("") + sessionId + StringDecoder.decode("") + sessionId + StringDecoder.decode("");
			}
		} catch (ErrorCodeException e) {
			// By this point registerSession may already have saved the record, so a mail failure
			// still leaves the share on disk.
			je.setHidden(false);
			if (errorCode == 5) {
				je.setName(StringDecoder.decode(""));
				je.setHidden(false);
			} else {
				je.setName(StringDecoder.decode(""));
				je.setHidden(false);
			}
			PerfLog.logAt(40000, this, e.getMessage(), e);
		}
		return EMPTY_TEXT;
	}

	/**
	 * Returns the first record with this id whose expiry is after now, or null.
	 */
	public SessionRecord findActiveSession(String sessionId) {
		long now = System.currentTimeMillis();
		for (int i = 0; i < sessions.size(); i++) {
			if ((sessions.get(i).sessionId.equals(sessionId)) && (sessions.get(i).expiresAt > now)) {
				return sessions.get(i);
			}
		}
		return null;
	}

	/**
	 * The first call runs the constructor, which loads the file and prunes directories before
	 * returning.
	 */
	public static SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	/**
	 * Does nothing but log when the file is missing. Each non-blank line that parses and has not
	 * expired goes into the list; other lines are skipped.
	 */
	private void loadSessionsFromFile() {
		File file = getSessionFile();
		if (!file.exists()) {
			PerfLog.logAt(10000, this, StringDecoder.decode(""));
			return;
		}
		if (PerfLog.isDebugEnabled2(this)) {
			PerfLog.logAt(10000, this, StringDecoder.decode("") + file.length() + StringDecoder.decode(""));
		}
		LineNumberReader lnr = null;
		try {
			long now = System.currentTimeMillis();
			FileReader fr;
			lnr = new LineNumberReader(fr = new FileReader(file));
			String line;
			// Each line gets a new record so a half-parsed line cannot leak fields into the next
			// one.
			while ((line = lnr.readLine()) != null) {
				SessionRecord r2 = new SessionRecord();
				PerfLog.logAt(10000, this, StringDecoder.decode("") + line);
				if (r2.loadRecordLine(line)) {
					if (r2.expiresAt > now) {
						sessions.add(r2);
					} else {
						if (PerfLog.isDebugEnabled2(this)) {
							PerfLog.logAt(10000, this, StringDecoder.decode("") + FileUtils2.formatDate(r2.expiresAt) + StringDecoder.decode("") + FileUtils2.formatDate(now));
						}
					} 
				}
			}
			PerfLog.logAt(10000, this, sessions.size() + StringDecoder.decode(""));
			fr.close();
		} catch (IOException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		} finally {
			try {
				if (lnr != null) {
					lnr.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Turns the seed into the middle part of a token. An id holding a marker substring is cleared.
	 * An id that parses as an IPv4 address is replaced by its numeric value followed by EMPTY_TEXT
	 * and 10000. Two substrings are then stripped. The result is the current millis, a separator,
	 * the cleaned id and 5 random characters.
	 */
	private String generateToken(String id) {
		if (id.indexOf(StringDecoder.decode("")) >= 0) {
			id = EMPTY_TEXT;
		}
		try {
			long address = NetmaskFormatter.ipToLong(id);
			id = address + EMPTY_TEXT + 10000;
		} catch (CheckedWrapperException e) {
		}
		id = FileUtils2.replaceAll(id, StringDecoder.decode(""), EMPTY_TEXT, true);
		id = FileUtils2.replaceAll(id, StringDecoder.decode(""), "", true);
		long ms = System.currentTimeMillis();
		return ms + StringDecoder.decode("") + id + FileUtils2.randomString(5);
	}

	/**
	 * Removes only the first record with this id, and does not rewrite the file.
	 */
	public void removeSession(String sessionId) {
		for (int i = 0; i < sessions.size(); i++) {
			if (sessions.get(i).sessionId.equals(sessionId)) {
				sessions.remove(i);
				return;
			}
		}
	}

	/**
	 * One shared session line. It is built in memory by initialize or registerSession, or parsed
	 * from the shared file or a per-directory file, and written back by encodeRecord.
	 */
	public static class SessionRecord {
		public static final String EMPTY = "";
		private static final String EMPTY_TEXT = "";
		/**
		 * A record starts as STATE_NEW and only initialize moves it to STATE_ACTIVE. Records
		 * parsed from disk stay NEW, so saveToDisk ignores them.
		 */
		private static final byte STATE_NEW = 1;
		private static final byte STATE_ACTIVE = 2;
		private byte state = STATE_NEW;
		private long expiresAt;
		private String sessionId;
		private String ownerId;
		/**
		 * registerSession stores the password's hashCode here rather than the password.
		 */
		private int priority;
		private boolean persistent;
		private String prefix;
		private String directory;
		/**
		 * All names joined into one string with a separator. listFileNames and listFiles2 split it
		 * again.
		 */
		private String fileNames;
		private boolean secure;
		private String extraData;
		private String label;

		public void setPriority(int priority) {
			this.priority = priority;
		}

		/**
		 * The same storage directory that cleanupDirectories scans.
		 */
		private File getStorageRoot() {
			return StorageDirectories.getInstance().getDirectory(3);
		}

		public void setLabel(String label) {
			this.label = label;
		}

		/**
		 * A record whose expiry equals now is not expired here, although findActiveSession already
		 * rejects it.
		 */
		public boolean isExpired() {
			return (expiresAt < System.currentTimeMillis()) ? true : false;
		}

		/**
		 * Needs an active record. A missing directory is created only when createDir is set;
		 * otherwise it is logged. fileNames is then refreshed from the directory listing before
		 * the line is written into the directory.
		 */
		public void saveToDisk(boolean createDir) {
			if (state != STATE_ACTIVE)
				return;

			File fp = new File(directory);
			if (!fp.exists()) {
				if (!createDir) {
					PerfLog.logAt(40000, this, StringDecoder.decode("") + directory + StringDecoder.decode(""));
					return;
				} else {
					boolean wasSuccessful = fp.mkdirs();
					if (!wasSuccessful) {
						PerfLog.logAt(40000, this, StringDecoder.decode("") + fp + StringDecoder.decode(""));
						return;
					}
				}
			}

			fileNames = FileUtils2.join(fp.list(), StringDecoder.decode(""));
			String eline = encodeRecord();
			FileUtils2.writeText(getDirectory(), eline, "");
		}

		/**
		 * Older layout without a build number: id, persistent flag, expiry, prefix, directory,
		 * then file names. ownerId is set to EMPTY. Any parse or index failure returns false.
		 */
		private boolean parseBasicRecord(Tokenizer tk) {
			try {
				sessionId = tk.tokenAt(0);
				persistent = tk.tokenAt(1).equals(StringDecoder.decode(""));
				expiresAt = Long.parseLong(tk.tokenAt(2));
				prefix = tk.tokenAt(3);
				directory = tk.tokenAt(4);
				fileNames = tk.remainderAfter(4);
				ownerId = EMPTY;

				if (PerfLog.isDebugEnabled2(this)) {
					PerfLog.logAt(10000, this, StringDecoder.decode("") + sessionId + StringDecoder.decode("") + persistent + StringDecoder.decode("") + FileUtils2.formatDate(expiresAt) + StringDecoder.decode("") + prefix + StringDecoder.decode("") + directory + StringDecoder.decode("") + fileNames);
				}
				return true;
			} catch (Exception fe) {
				return false;
			}
		}

		/**
		 * The record file inside a session directory has a fixed name.
		 */
		public File resolveFile(File parent) {
			return new File(parent, "");
		}

		/**
		 * A prefix matching either fixed value allows every key. Otherwise the key is
		 * path-collapsed; the prefix is cut off only when collapsing left the length unchanged.
		 * The remainder must then be one of the listed names.
		 */
		public boolean containsFile(String tempKey) {
			if ((prefix != null) && ((prefix.equals(StringDecoder.decode(""))) || (prefix.equals(EMPTY_TEXT)))) {
				return true;
			}
			int initialLength = tempKey.length();
			String afterCollapse = FileUtils2.collapsePath(tempKey);
			if ((afterCollapse.length() == initialLength) && afterCollapse.startsWith(prefix)) {
				afterCollapse = afterCollapse.substring(prefix.length());
			}
			List files = listFileNames();
			if (files != null) {
				return files.contains(afterCollapse);
			}
			return false;
		}

		/**
		 * Points at the record file inside this session's directory.
		 */
		public File getDirectory() {
			File fp = new File(directory);
			return new File(fp, "");
		}

		public String getLabel() {
			return label;
		}

		public List<String> listFileNames() {
			return new Tokenizer(fileNames, StringDecoder.decode("")).toList();
		}

		public String getPrefix() {
			return prefix;
		}

		/**
		 * Keeps a null label from being written as text by encodeRecord.
		 */
		private String labelOrEmpty() {
			return (label == null) || (label.isEmpty()) ? "" : label;
		}

		/**
		 * Returns the owner folder's alias only when it is a valid email address, and an empty
		 * string otherwise.
		 */
		public String getOwnerName() {
			CacheFolder cf = UserDirectory.getInstance().findFolder(ownerId);
			if (cf == null) {
				return "";
			}
			
			String alias = cf.getAlias();
			if (EmailValidator.isValidEmail(alias)) {
				return alias;
			}
			return "";
		}

		/**
		 * Returns true once the file has been read and handed to loadRecordLine, and false when it
		 * is missing or unreadable.
		 */
		public boolean loadFromFile(String row) {
			File record = new File(getStorageRoot(), row);
			if (record.exists()) {
				// File.getName drops any path part, so a row containing separators fails this test
				// and is not read.
				if (record.getName().equals(row)) {
					File fullFile = resolveFile(record);
					try {
						String line = FileUtils2.readText(fullFile, EMPTY_TEXT).trim();
						loadRecordLine(line);
						return true;
					} catch (IOException ioe) {
						PerfLog.logAt(40000, this, StringDecoder.decode("") + row + StringDecoder.decode("") + ioe.getMessage());
					}
				}
			}
			return false;
		}

		/**
		 * Writes the newest layout in order: build, owner, id, persistent, expiry, secure,
		 * priority, extra, label, prefix, directory, file names. parseRecord reads the same order
		 * back. Directory and names are MIME-encoded so separators inside them do not split
		 * fields. If the encoding is unsupported, the raw values are kept.
		 */
		private String encodeRecord() {
			String mdir = directory;
			String mfnames = fileNames;
			try {
				mdir = MimeUtility.encodeText(mdir, "", null);
				mfnames = MimeUtility.encodeText(mfnames, "", null);
			} catch (UnsupportedEncodingException e) {
			}
			String rel = ProgramUpdater.getInstance().getCurrentBuild() + StringDecoder.decode("") + ownerId + StringDecoder.decode("") + sessionId + StringDecoder.decode("") + persistent + StringDecoder.decode("") + expiresAt + StringDecoder.decode("") + (secure ? "" : "") + StringDecoder.decode("") + priority + StringDecoder.decode("") + extraOrEmpty() + StringDecoder.decode("") + labelOrEmpty() + StringDecoder.decode("") + prefix + StringDecoder.decode("") + mdir + StringDecoder.decode("") + mfnames;
			return rel;
		}

		/**
		 * Joined with the same separator that listFileNames splits on.
		 */
		private void setFileNames(String[] names) {
			fileNames = FileUtils2.join(names, StringDecoder.decode(""));
		}

		public boolean isSecure() {
			return secure;
		}

		/**
		 * Reads by build number. Below 1366 the line is rejected. Below 1392 there is no secure
		 * field. Below 1395 secure is added. Below 1473 priority follows. From 1473, extra data
		 * and label come before prefix. File names always take the rest of the line.
		 */
		private boolean parseRecord(Tokenizer tk) {
			try {
				int version = Integer.parseInt(tk.tokenAt(0));
				if (version < 1366) {
					PerfLog.logAt(40000, this, StringDecoder.decode(""));
					return false;
				}
				ownerId = tk.tokenAt(1);
				sessionId = tk.tokenAt(2);
				persistent = tk.tokenAt(3).equals(StringDecoder.decode(""));
				expiresAt = Long.parseLong(tk.tokenAt(4));
				// The field layout depends on the build that wrote the record
				if (version < 1392) { 
					prefix = tk.tokenAt(5);
					directory = tk.tokenAt(6);
					fileNames = tk.remainderAfter(6);
					secure = false;
				} else if (version < 1395) {
					secure = tk.tokenAt(5).equals("");
					prefix = tk.tokenAt(6);
					directory = tk.tokenAt(7);
					fileNames = tk.remainderAfter(7);
				} else if (version < 1473) { 
					secure = tk.tokenAt(5).equals("");
					priority = Integer.parseInt(tk.tokenAt(6));
					prefix = tk.tokenAt(7);
					directory = tk.tokenAt(8);
					fileNames = tk.remainderAfter(8);
				} else { 
					secure = tk.tokenAt(5).equals("");
					priority = Integer.parseInt(tk.tokenAt(6));
					extraData = tk.tokenAt(7);
					label = tk.tokenAt(8);
					prefix = tk.tokenAt(9);
					directory = tk.tokenAt(10);
					fileNames = tk.remainderAfter(10);
				}
				if ((label == null) || (label.equals(""))) {
					label = EMPTY_TEXT;
				}
				if ((extraData == null) || (extraData.equals(""))) {
					extraData = EMPTY_TEXT;
				}
				// Undoes the MIME encoding applied by encodeRecord.
				directory = MimeUtility.decodeText(directory);
				fileNames = MimeUtility.decodeText(fileNames);
				if (PerfLog.isDebugEnabled2(this)) {
					PerfLog.logAt(10000, this, StringDecoder.decode("") + sessionId + StringDecoder.decode("") + persistent + StringDecoder.decode("") + FileUtils2.formatDate(expiresAt) + StringDecoder.decode("") + prefix + StringDecoder.decode("") + directory + StringDecoder.decode("") + fileNames);
				}
				return true;
			} catch (Exception fe) {
				return false;
			}
		}

		public void setExtraData(String extraData) {
			this.extraData = extraData;
		}

		public String getSessionId() {
			return sessionId;
		}

		public String getOwnerId() {
			return ownerId;
		}

		public int getPriority() {
			return priority;
		}

		public void setSecure(boolean secure) {
			this.secure = secure;
		}

		/**
		 * Sets a new active record's expiry from a day count with default 15, so 15 days gives now
		 * plus 1,296,000,000 ms. Non-persistent records are marked secure. directory stays unset
		 * when the storage root is missing.
		 */
		public void initialize(String requestorId, boolean persist) {
			ownerId = requestorId;
			expiresAt = System.currentTimeMillis() + (ServerSettings.getInstance().getInt("", 15) * 24L * 3600L * 1000L);
			sessionId = (persist ? "" : "") + FileUtils2.randomString(SESSION_ID_LENGTH - 1);
			prefix = "";
			secure = !persist;
			state = STATE_ACTIVE;
			persistent = persist;
			File root = getStorageRoot();
			if (!root.exists()) {
				PerfLog.logAt(40000, this, StringDecoder.decode("") + root.getAbsolutePath());
				return;
			}
			directory = new File(root, sessionId).getAbsolutePath();
		}

		private String extraOrEmpty() {
			return (extraData == null) || (extraData.isEmpty()) ? "" : extraData;
		}

		public String getExpiryText() {
			return FileUtils2.formatDate(expiresAt);
		}

		/**
		 * Blank lines and lines with fewer than 5 tokens are rejected. Eight or more tokens with a
		 * numeric first token use the versioned layout; anything else is read as the basic layout.
		 */
		private boolean loadRecordLine(String line) {
			if (line.trim().length() == 0) {
				return false;
			}
			Tokenizer tk;
			if ((tk = new Tokenizer(line, StringDecoder.decode(""))).countTokens() < 5) {
				PerfLog.logAt(30000, this, StringDecoder.decode("") + line);
				return false;
			}
			if ((tk.countTokens() >= 8) && (FileUtils2.isNumber(tk.tokenAt(0)))) {
				return parseRecord(tk);
			} else {
				return parseBasicRecord(tk);
			}
		}

		public String getExtraData() {
			return extraData;
		}

		/**
		 * Each listed name is resolved against the session directory; whether the files exist is
		 * not checked.
		 */
		public List<File> listFiles2() {
			List<File> list = new ArrayList<File>();
			Tokenizer tk = new Tokenizer(fileNames, StringDecoder.decode(""));
			for (int i = 0; i < tk.countTokens(); i++) {
				list.add(new File(directory, tk.tokenAt(i)));
			}
			return list;
		}

		public String getDirectoryPath() {
			return directory;
		}

		public boolean isActive() {
			return (state == STATE_ACTIVE) ? true : false;
		}

		/**
		 * Returns the first entry whose name starts with FILE_PREFIX and ends with a fixed suffix,
		 * in listing order. Returns null when the directory cannot be listed.
		 */
		public File findIndexFile() {
			File[] files = new File(directory).listFiles();
			if (files == null) {
				return null;
			}
			for (File file : files) {
				if (file.getName().startsWith(FILE_PREFIX) && file.getName().endsWith(StringDecoder.decode(""))) {
					return file;
				}
			}
			return null;
		}

		public boolean isPersistent() {
			return persistent;
		}
	}
}
