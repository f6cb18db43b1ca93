/*
 * Keeps an in-memory list of administrator accounts that is filled from an XML file when the
 * single instance is created and written back as a whole by saveConfig. Lookups, updates and
 * removal all go through that list and match logins ignoring case. Only setPassword writes to disk
 * by itself, so callers of addOrUpdateAdmin or removeAdmin must call saveConfig to persist their
 * change. authenticate checks login, password and the account's address allowlist and answers with
 * a LicenseToken. getAccessLevel reports the two-factor state held in TwoFactorStore.
 */
package com.velronia.auth;

import com.velronia.audit.LicenseToken;
import com.velronia.audit.TokenSet;
import com.velronia.errors.ConfigException;
import com.velronia.twofactor.TwoFactorEntry;
import com.velronia.twofactor.TwoFactorStore;
import com.velronia.core.log.Logger2;
import com.velronia.lookup.XmlConfigBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import strings.StringDecoder;

public class AdminRegistry extends XmlConfigBase {

	private static final String ADMIN_ELEMENT_TAG = "admin";
	private static final String ADMIN_ROLE_VALUE = "admin";
	private static final String ALLOWED_IPS_KEY = "allowedIPs";
	private static final String ADMIN_LOGINS_KEY = "adminLogins";
	private static final String ROLE_KEY = "role";
	private static final String LEVEL_KEY = "level";
	private static final String ADMINS_KEY = "admins";
	private static final String UID_KEY = "uid";
	private static final String EMPTY_VALUE = "";
	/**
	 * Set by getInstance; the constructor loads the file, so the first call reads whatever
	 * configFile points to at that moment.
	 */
	private static AdminRegistry instance = null;
	/**
	 * Static, so setConfigFile redirects every later load and save, including those of the
	 * existing instance.
	 */
	private static File configFile = new File("config", StringDecoder.decode(""));
	
	/**
	 * Accounts in file order; a loaded file may hold logins differing only in case, and findAdmin
	 * then returns the first of them.
	 */
	private List<AdminEntry> entries = new ArrayList<AdminEntry>();
	
	private AdminRegistry() {
		loadConfig();
	}

	/**
	 * Returns true only when a new entry is appended. Login and password are checked only on that
	 * path. An update with a null or empty password keeps the stored one, while role, level and
	 * allowedIps are always replaced. Changes stay in memory until saveConfig.
	 */
	public boolean addOrUpdateAdmin(String login, String password, int role, int level, String allowedIps) throws ConfigException {
		AdminEntry entry = findAdmin(login);
		boolean wasAdded = false;
		if (entry == null) {
			if (login == null || login.isEmpty()) {
				throw new ConfigException(StringDecoder.decode(""));
			}
			if (password == null || password.isEmpty()) {
				throw new ConfigException(StringDecoder.decode(""));
			}
			AdminEntry newEntry = new AdminEntry();
			newEntry.login = login;
			newEntry.password = password;
			newEntry.level = level;
			newEntry.role = role;
			newEntry.allowedIps = allowedIps == null ? EMPTY_VALUE : allowedIps;
			entries.add(newEntry);
			wasAdded = true;
		} else {
			if (password != null && password.length() > 0) {
				entry.password = password;
			}
			entry.role = role;
			entry.level = level;
			entry.allowedIps = allowedIps;
		}
		return wasAdded;
	}

	/**
	 * Linear scan ignoring case, so "Root" finds an entry stored as "root"; a null login matches
	 * nothing.
	 */
	private AdminEntry findAdmin(String login) {
		if (login == null) {
			return null;
		}
		for (AdminEntry entry : entries) {
			if (entry.login.equalsIgnoreCase(login)) {
				return entry;
			}
		}
		return null;
	}

	public boolean saveConfig() {
		// Builds a fresh document each time, so the file ends up holding exactly the current list:
		// root element, one admins element, one admin element per entry.
		document = createDocument();
		
		Node rootNode = document.createElement(ADMIN_LOGINS_KEY);
		document.appendChild(rootNode);
		
		Node adminsNode = document.createElement(ADMINS_KEY);
		for (AdminEntry entry : entries) {
			Element adminNode = document.createElement(ADMIN_ELEMENT_TAG);
			writeString(adminNode, UID_KEY, entry.login);
			writeString(adminNode, ROLE_KEY, "" + entry.role);
			writeString(adminNode, LEVEL_KEY, "" + entry.level);
			writeSecret(adminNode, EMPTY_VALUE, entry.password);
			writeString(adminNode, ALLOWED_IPS_KEY, entry.allowedIps);
			adminsNode.appendChild(adminNode);
		}
		rootNode.appendChild(adminsNode);
		return save(configFile);
	}

	private boolean loadConfig() {
		// A missing file is not an error: the list is left as it is and false is returned.
		if (!configFile.exists()) {
			return false;
		}
		
		try {
			InputStream is = new FileInputStream(configFile);
			if (!load(is)) {
				Logger2.log(40000, this, StringDecoder.decode(""));
				is.close();
				return false;
			}
			// Reads the admins element that saveConfig writes; without it the load still succeeds
			// with no entries.
			Node adminsNode = findNode(ADMINS_KEY, 2);
			if (adminsNode != null) {
				NodeList adminNodes = adminsNode.getChildNodes();
				for (int i=0; i<adminNodes.getLength(); i++) {
					Node adminNode = adminNodes.item(i);
					// Skips whitespace text and other non-element children between admin elements.
					if (adminNode.getNodeType() == Node.ELEMENT_NODE) {
						AdminEntry entry = new AdminEntry();
						// Missing values fall back to defaults: role and level to 0, login and
						// allowedIps to EMPTY_VALUE.
						entry.login = readString(adminNode, UID_KEY, EMPTY_VALUE);
						entry.role = readInt(adminNode, ROLE_KEY, 0);
						entry.level = readInt(adminNode, LEVEL_KEY, 0);
						entry.password = readSecret(adminNode, EMPTY_VALUE);
						entry.allowedIps = readString(adminNode, ALLOWED_IPS_KEY, EMPTY_VALUE);
						entries.add(entry);
					}
				}
			}
			is.close();
		} catch (IOException ex) {
			Logger2.log(40000, this, StringDecoder.decode("") + configFile + StringDecoder.decode("") + ex.getMessage());
			return false;
		}
		return true;
	}
	public static AdminRegistry getInstance() {
		if (instance == null) {
			instance = new AdminRegistry();
		}
		return instance;
	}
	/**
	 * Returns -1 when the file does not exist, which separates "no configuration" from a file with
	 * zero admins.
	 */
	public int getAdminCount() {
		if (!configFile.exists()) {
			return -1;
		}
		return entries.size();
	}
	/**
	 * Does not reload; call reload afterwards to read the new file.
	 */
	public void setConfigFile(File file) {
		configFile = file;
	}
	public void reload() {
		// Cleared first because loadConfig appends, so reloading without it would duplicate every
		// entry; a missing file leaves the list empty.
		this.entries.clear();
		loadConfig();
	}
	public boolean isAdmin(String login) {
		if (login == null || login.isEmpty()) {
			return false;
		}
		AdminEntry found = findAdmin(login);
		if (found != null) {
			return true;
		}
		return login.equalsIgnoreCase(ADMIN_ROLE_VALUE);
	}
	/**
	 * Returns at the first case-insensitive match, so the loop never continues after the list is
	 * modified; later entries with the same login stay.
	 */
	public boolean removeAdmin(String login) {
		for (AdminEntry entry : entries) {
			if (entry.login.equalsIgnoreCase(login)) {
				return entries.remove(entry);
			}
		}
		return false;
	}
	public AccessLevel getAccessLevel(String login) {
		// Depends only on the two-factor store, not on the entries list: no session or an
		// unverified one gives NONE, an expiry still ahead gives ACTIVE, otherwise EXPIRED.
		// Example: expiry one millisecond after now returns ACTIVE, expiry equal to now returns
		// EXPIRED.
		TwoFactorEntry session = TwoFactorStore.getInstance().getEntry(login);
		if (session == null || !session.isVerified()) {
			return AccessLevel.NONE;
		}
		if (session.getExpiry() > System.currentTimeMillis()) {
			return AccessLevel.ACTIVE;
		}
		return AccessLevel.EXPIRED;
	}
	public List<String> getLoginNames() {
		List<String> logins = new ArrayList<String>();
		for (AdminEntry entry : entries) {
			logins.add(entry.login);
		}
		// Natural String order is case-sensitive, so logins starting with an uppercase ASCII
		// letter sort before lowercase ones.
		Collections.sort(logins);
		return logins;
	}
	public String getAllowedIps(String login) {
		AdminEntry entry = findAdmin(login);
		if (entry != null) {
			return entry.allowedIps;
		}
		return EMPTY_VALUE;
	}
	public String getPassword(String login) {
		AdminEntry entry = findAdmin(login);
		if (entry != null) {
			return entry.password;
		}
		return EMPTY_VALUE;
	}
	public void setPassword(String login, String password) {
		AdminEntry entry = findAdmin(login);
		if (entry != null) {
			entry.password = password;
			saveConfig();
		}
	}
	public Map<String, String> getAllowedIpMap() {
		// Hashtable rejects null values, so a null allowedIps left by addOrUpdateAdmin is stored
		// as EMPTY_VALUE.
		Map<String, String> allowedIps = new Hashtable<String, String>();
		for (AdminEntry entry : entries) {
			allowedIps.put(entry.login, entry.allowedIps == null ? EMPTY_VALUE : entry.allowedIps);
		}
		return allowedIps;
	}
	public Map<String, Integer> getAdminStatuses() {
		Map<String, Integer> map = new Hashtable<String, Integer>();
		for (AdminEntry entry : entries) {
			AccessLevel level = getAccessLevel(entry.login);
			// A later entry with the same login overwrites the earlier one's value in the map.
			map.put(entry.login, level.getValue());
			
		}
		return map;
	}
	public LicenseToken authenticate(String login, String password, String clientIp) {
		AdminEntry entry = findAdmin(login);
		if (entry == null) {
			// Failure codes go in the role position with level 0: -1 unknown login, -2 wrong
			// password, -3 address not in the allowlist.
			return new LicenseToken(login, -1, 0);
		}
		// Exact, case-sensitive comparison with the stored text; a null password argument fails
		// here with -2.
		if (!entry.password.equals(password)) {
			return new LicenseToken(login, -2, 0);
		}
		// use allowlist if given
		if (clientIp == null) {
			// no client address given: skip the address check
			return new LicenseToken(login, entry.role, entry.level);
		}
		TokenSet list = new TokenSet();
		if (!list.addList(entry.allowedIps)) {
			return new LicenseToken(login, entry.role, entry.level);
		}
		// The client address must match one of the entries TokenSet parsed from the account's
		// allowedIps.
		if (list.matchesAny(clientIp)) {
			return new LicenseToken(login, entry.role, entry.level);
		}
		return new LicenseToken(login, -3, 0);
	}
}
