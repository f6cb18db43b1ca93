/*
 * Keeps the admin accounts in memory, reads them from an XML settings file and writes them back.
 * Each account is a LogEntry whose name holds the login, key the password, pid the role, threadId
 * the level and line the allowed-IP rule text. getInstance builds the single instance, and its
 * constructor loads the file once. Every lookup goes through findAdmin, which matches logins
 * without regard to case. setPassword writes the file at once, but addAdmin and removeAdmin only
 * change the list, so save must be called after them to keep the change.
 */
package com.velronia.audit;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.twofactor.TwoFactorEntry;
import com.velronia.twofactor.TwoFactorStore;
import com.velronia.codes.AbstractSettings;
import com.velronia.auth.AccessLevel;
import com.velronia.perflog.PerfLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.StringDecoder;

public class AdminManager extends AbstractSettings {
	private List<LogEntry> adminList = new ArrayList<LogEntry>();
	private static final String defaultAdminName = "admin";
	private static final String adminName = "admin";
	private static AdminManager instance = null;
	private static final String emptyValue = "";
	/**
	 * Read by load, save and getAdminCount each time they run. Replacing it with setConfigFile
	 * does not reread anything until reload is called.
	 */
	private static File configFile = new File("config",
			StringDecoder.decode(""));

	private static final String adminsTag = "admins";
	private static final String adminLoginsTag = "adminLogins";
	private static final String uidAttribute = "uid";
	private static final String roleAttribute = "role";
	private static final String levelAttribute = "level";
	private static final String allowedIpsAttribute = "allowedIPs";

	/**
	 * Removes the first entry whose login matches without regard to case, and returns false when
	 * none matches. The file is not written.
	 */
	public boolean removeAdmin(final String login) {
		for (Iterator iterator = adminList.iterator(); iterator.hasNext();) {
			LogEntry entry = (LogEntry) iterator.next();
			if (entry.name.equalsIgnoreCase(login)) {
				// Returning straight after the removal means the iterator is never advanced over
				// the changed list.
				return adminList.remove(entry);
			}
		}
		return false;
	}

	public String getAllowedIps(String user) {
		LogEntry entry = findAdmin(user);
		if (entry != null) {
			return entry.line;
		}
		return "";
	}

	/**
	 * load only appends, so the list is cleared first. Without that, every entry would appear
	 * twice after a reload.
	 */
	public void reload() {
		adminList.clear();
		load();
	}

	public String getPassword(String user) {
		LogEntry entry = findAdmin(user);
		if (entry != null)
			return entry.key;
		else
			return "";
	}

	public void setPassword(String user, String password) {
		LogEntry entry = findAdmin(user);
		if (entry != null) {
			entry.key = password;
			save();
		}
	}

	/**
	 * Returns true only when a new entry is added. For an existing login it updates role, level
	 * and IP text, and changes the password only when the new one is non-empty. Neither branch
	 * writes the file.
	 */
	public boolean addAdmin(String login, String password, int role, int level,
			String ips) throws CheckedWrapperException {
		LogEntry entry = findAdmin(login);
		if (entry == null) {
			// findAdmin returns null for a null login, so a null login ends up here and is
			// rejected.
			if (login == null || login.isEmpty()) {
				throw new CheckedWrapperException(StringDecoder.decode(""));
			}
			if (password == null || password.isEmpty()) {
				throw new CheckedWrapperException(StringDecoder.decode(""));
			}
			final LogEntry admin = new LogEntry();
			admin.name = login;
			admin.key = password;
			admin.threadId = level;
			admin.pid = role;
			admin.line = ips == null ? emptyValue : ips;
			adminList.add(admin);
			return true;
		} else {
			if (password != null && password.length() > 0) {
				entry.key = password;
			}
			entry.pid = role;
			entry.threadId = level;
			// In this branch the IP text is stored as given, including null. A new entry gets
			// emptyValue in its place.
			entry.line = ips;
		}
		return false;
	}

	/**
	 * Reads the two-factor store, not the admin list. A verified entry whose expiry equals the
	 * current millisecond is EXPIRED, because the test is strictly greater. A missing or
	 * unverified entry gives NONE.
	 */
	public AccessLevel getLicenseStatus(String user) {
		TwoFactorEntry tfe = TwoFactorStore.getInstance().getEntry(user);
		if (tfe != null) {
			if (tfe.isVerified()) {
				if (tfe.getExpiry() > System.currentTimeMillis()) {
					return AccessLevel.ACTIVE;
				} else {
					return AccessLevel.EXPIRED;
				}
			}
		}
		return AccessLevel.NONE;
	}

	public Map<String, String> getAllowedIpMap() {
		Hashtable<String, String> table = new Hashtable<String, String>();
		for (Iterator iterator = adminList.iterator(); iterator.hasNext();) {
			LogEntry entry = (LogEntry) iterator.next();
			// A Hashtable rejects null values, so a null IP text is stored as "".
			table.put(entry.name, entry.line == null ? ""
					: entry.line);
		}
		return table;
	}

	public Map<String, Integer> getLicenseStates() {
		Hashtable<String, Integer> map = new Hashtable<String, Integer>();
		for (Iterator iterator = adminList.iterator(); iterator.hasNext();) {
			LogEntry entry = (LogEntry) iterator.next();
			// The map holds the numeric value of each status, looked up separately for each login.
			map.put(entry.name, getLicenseStatus(entry.name).getValue());
		}
		return map;
	}

	public List<String> getLogins() {
		List<String> list = new ArrayList<String>();
		for (Iterator iterator = adminList.iterator(); iterator.hasNext();) {
			LogEntry entry = (LogEntry) iterator.next();
			list.add(entry.name);
		}
		// Natural String order is case-sensitive, so "Zed" sorts before "alice".
		Collections.sort(list);
		return list;
	}

	public void setConfigFile(File file) {
		configFile = file;
	}

	private AdminManager() {
		load();

	}

	public static AdminManager getInstance() {
		if (instance == null) {
			instance = new AdminManager();
		}
		return instance;
	}

	/**
	 * A missing file gives -1, which callers can tell apart from a file that lists zero admins
	 * (0).
	 */
	public int getAdminCount() {
		if (!configFile.exists()) {
			return -1;
		}
		return adminList.size();
	}

	/**
	 * Checks the login. The result carries the admin's role and level, or -1
	 * for an unknown login, -2 for a wrong password and -3 for an address
	 * outside the admin's allowed IPs.
	 */
	public LicenseToken authenticate(String login, String password, String ip) {
		LogEntry entry = findAdmin(login);
		if (entry == null) {
			// The second LicenseToken argument becomes maxUsers, and the token is valid only when
			// it is above 0. Every negative code therefore yields an invalid token, and so does an
			// admin whose role is 0.
			return new LicenseToken(login, -1, 0);
		}
		// The login matched without regard to case, but the password must match exactly.
		if (!entry.key.equals(password)) {
			return new LicenseToken(login, -2, 0);
		}
		// With no address given, no IP rule is checked.
		if (ip == null) {
			return new LicenseToken(login, entry.pid, entry.threadId);
		}
		TokenSet filter = new TokenSet();
		// without a usable rule set the address is not checked
		if (!filter.addList(entry.line)) {
			return new LicenseToken(login, entry.pid, entry.threadId);
		}
		if (filter.matchesAny(ip)) {
			return new LicenseToken(login, entry.pid, entry.threadId);
		}
		return new LicenseToken(login, -3, 0);
	}

	/**
	 * The default login counts as an admin, in any letter case, even when the list holds no such
	 * entry.
	 */
	public boolean isAdmin(String user) {
		if (user == null || user.isEmpty()) {
			return false;
		}
		if (findAdmin(user) != null)
			return true;
		if (user.equalsIgnoreCase(defaultAdminName))
			return true;
		return false;
	}

	/**
	 * Scans the whole list and returns the first entry whose login matches without regard to case.
	 */
	private LogEntry findAdmin(String user) {
		if (user == null)
			return null;
		final Iterator iterator = adminList.iterator();
		while (iterator.hasNext()) {
			LogEntry pl = (LogEntry) iterator.next();
			if (pl.name.equalsIgnoreCase(user)) {
				return pl;
			}
		}
		return null;
	}

	/**
	 * Returns false when the file is missing, cannot be parsed, or cannot be read. Otherwise it
	 * appends one entry for each element under the admins node and returns true.
	 */
	private boolean load() {
		if (!configFile.exists()) {
			return false;
		}
		InputStream is = null;
		try {
			is = new FileInputStream(configFile);
			if (!loadDocument(is)) {
				PerfLog.logAt(40000, this,
						StringDecoder.decode(""));
				is.close();
				return false;
			}
			final Node adminsNode = findNode(adminsTag, 2);
			if (adminsNode != null) {
				final NodeList nodes = adminsNode.getChildNodes();
				for (int i = 0; i < nodes.getLength(); i++) {
					Node node = nodes.item(i);
					int nodeType = node.getNodeType();
					// Text and whitespace nodes between the admin elements are skipped.
					if (nodeType != Node.ELEMENT_NODE) {
						continue;
					}
					LogEntry entry = new LogEntry();
					// An attribute that is missing takes its default: "" for the login and the IP
					// text, 0 for role and level.
					entry.name = getAttribute(node, uidAttribute, emptyValue);
					entry.pid = getIntAttribute(node, roleAttribute, 0);
					entry.threadId = getIntAttribute(node, levelAttribute, 0);
					entry.key = getChildText(node, emptyValue);
					entry.line = getAttribute(node, allowedIpsAttribute, emptyValue);
					adminList.add(entry);
				}
			}
			is.close();
			return true;
		} catch (IOException e) {
			PerfLog.logAt(40000, this,
					StringDecoder.decode("") + configFile
							+ StringDecoder.decode("") + e.getMessage());
		}
		return false;
	}

	/**
	 * Replaces the inherited document with a fresh one built from the whole list, as adminLogins >
	 * admins > one admin element per entry. It uses the same attribute names that load reads back.
	 */
	public boolean save() {
		document = newDocument();
		final Node adminLoginsNode = document.createElement(adminLoginsTag);
		document.appendChild(adminLoginsNode);
		final Node node = document.createElement(adminsTag);
		for (Iterator iterator = adminList.iterator(); iterator.hasNext();) {
			LogEntry entry = (LogEntry) iterator.next();
			final Element adminElement = document.createElement(adminName);
			setAttribute(adminElement, uidAttribute, entry.name);
			// Adding emptyValue turns the int into its decimal text, so a role of 3 becomes "3".
			setAttribute(adminElement, roleAttribute, entry.pid + emptyValue);
			setAttribute(adminElement, levelAttribute, entry.threadId + emptyValue);
			setChildText(adminElement, emptyValue, entry.key);
			setAttribute(adminElement, allowedIpsAttribute, entry.line);
			node.appendChild(adminElement);
		}
		adminLoginsNode.appendChild(node);
		return saveDocument(configFile);
	}
}
