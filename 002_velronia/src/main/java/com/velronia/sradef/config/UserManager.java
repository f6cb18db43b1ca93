/*
 * Keeps the user accounts, roles and user-to-role links in memory, and reads them from an XML file
 * under the server home when the single instance is created. Most mutators change only the lists;
 * saveConfig rebuilds the whole document from them and writes it back, so callers must call it to
 * persist changes. Registered RequestHandlers are told about add, update and delete changes.
 * getUserLevel checks a password and a client address, then ORs in the levels of the user's roles.
 * When no local user matches, several lookups fall back to an optional ExternalUserStore.
 */
package com.velronia.sradef.config;

import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.util.NetworkAddresses;
import com.velronia.util.Tokenizer;
import com.velronia.core.log.Logger2;
import com.velronia.codes.AbstractSettings;
import com.velronia.sradef.contract.ExternalUserStore;
import com.velronia.sradef.cli.RoleRecord;
import com.velronia.sradef.cli.UserRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.StringDecoder;

public class UserManager extends AbstractSettings {

	private static final String LEVEL_ATTR = "level";

	private static final String ALLOWED_IP_ATTR = "allowedIP";

	private static final String PASSWORD_ATTR = "password";

	public final static String PUBLIC_ROLE = "public";

	private static final String USER_ELEMENT = "user";

	private static final String USERS_ELEMENT = "users";

	private static final String NAME_ATTR = "name";

	@SuppressWarnings("unchecked")
	public boolean renameUser(String oldName, String newName) {

		// Matches the name exactly and renames only the first match; role links still refer to the
		// old name.
		for (int i = 0; i < users.size(); i++) {
			UserRecord user = users.get(i);

			if (user.name.equals(oldName)) {
				user.name = newName;
				return true;
			}
		}
		return false;
	}

	public boolean renameUserSafely(String oldName, String newName) {
		// Rejects null or empty names and renames that only change letter case, then matches
		// ignoring case and stores the new name in lower case, as loadConfig does.
		if (newName == null || newName.isEmpty() || oldName == null || oldName.isEmpty()
				|| oldName.equalsIgnoreCase(newName)) {
			return false;
		}

		for (UserRecord user : users) {
			if (user.name.equalsIgnoreCase(oldName)) {
				user.name = newName.toLowerCase();
				return true;
			}
		}
		return false;
	}

	public void resetInstance() {
		// Only replaces the static instance; later getInstance calls return the fresh object,
		// which reloads the file in its constructor.
		instance = new UserManager();
	}

	public void assignDefaultRoles() {

		// Does nothing unless roles are enabled.
		if (!rolesEnabled)
			return;

		boolean update = false;

		// getRoleLevel returns -1 for an unknown role, so the public role is created with level 0.
		// Because levels are ORed in getUserLevel, it adds no bits.
		if (getRoleLevel(PUBLIC_ROLE) == -1) {
			addRole(PUBLIC_ROLE, 0);
			update = true;
		}

		// Links every user that lacks the public role. The file is written only when a role or
		// link was added.
		for (int i = 0; i < users.size(); i++) {
			List<RoleRecord> r = getRolesForUser(users.get(i).name);
			boolean found = false;
			for (int k = 0; k < r.size(); k++) {
				if (r.get(k).name.equals(PUBLIC_ROLE)) {
					found = true;
					break;
				}
			}

			if (!found) {
				UserRoleLink l = new UserRoleLink();
				l.roleName = PUBLIC_ROLE;
				l.userName = users.get(i).name;
				roleLinks.add(l);
				update = true;
			}
		}

		if (update)
			saveConfig();
	}

	/**
	 * Assigns the allowed IP address for an entire level
	 */
	public boolean setAllowedIPByLevel(int level, String allowedIP) {
		boolean retVal = false;
		for (int i = 0; i < users.size(); i++) {
			UserRecord u = users.get(i);

			// Changes every user at the level, not just the first; a null address is stored as
			// empty, and the result is true if any user matched.
			if (u.level == level) {
				if (allowedIP != null) {
					u.allowedIP = allowedIP.trim();
				} else {
					u.allowedIP = EMPTY;
				}
				retVal = true;
			}
		}
		return retVal;
	}

	@SuppressWarnings("unchecked")
	public boolean setUserAllowedIP(String user, String allowedIP) {

		for (int i = 0; i < users.size(); i++) {
			UserRecord u = users.get(i);

			// Exact name match; the first matching record is updated.
			if (u.name.equals(user)) {
				if (allowedIP != null) {
					u.allowedIP = allowedIP.trim();
				} else {
					u.allowedIP = EMPTY;
				}
				return true;
			}
		}

		return false;

	}

	public List<String> getUserNamesAtLevel(int level) {
		List<String> m = new ArrayList<String>();

		for (UserRecord uRec : users) {

			if (uRec.level == level) {
				m.add(uRec.name);
			}

		}
		return m;

	}

	/**
	 * Ties a role to a user by name only; getRolesForUser resolves the role name when it is used.
	 */
	public class UserRoleLink {
		private String roleName;

		private String userName;
	}

	public String[] getUserNames() {

		// Names come back in list order, one entry per record, duplicates included.
		String ns[] = new String[users.size()];
		for (int i = 0; i < users.size(); i++) {
			UserRecord u = users.get(i);
			ns[i] = u.name;
		}

		return ns;
	}

	@SuppressWarnings("unchecked")
	public boolean resetConfiguration(String adminID, String adminPwd, boolean reset) {

		// Deletes the file only when reset is true; without reset an existing file makes the
		// method return false.
		if (new File(configPath).exists() && reset) {

			new File(configPath).delete();
		}

		// This prevents us from adding an admin if we could not delete the
		// existing config file.
		File f = new File(configPath);
		if (f.exists()) {
			return false;
		}

		// Adds the admin at level 1 with no address limit, through the overload that marks the
		// password as encrypted, then writes the file.
		addUser(adminID, adminPwd, "", 1);
		saveConfig();

		return true;
	}

	private static final String EMPTY = "";

	private List<UserRecord> users;

	private List<RoleRecord> roles;

	private List<UserRoleLink> roleLinks;

	private boolean rolesEnabled = false;

	public boolean isRolesEnabled() {
		return rolesEnabled;
	}

	private ExternalUserStore externalStore = null;

	public void setExternalStore(ExternalUserStore store) {
		externalStore = store;
	}

	private List<RequestHandler> listeners;

	/**
	 * Computed once when the class is loaded, from the server home directory.
	 */
	private static final String configPath = ServerConfig.getInstance().getHomeWithSeparator()
			+ StringDecoder.decode("");

	private static final String ENCRYPTED_ATTR = "encrypted";

	private static UserManager instance = null;

	public String getConfigPath() {
		return configPath;
	}

	@SuppressWarnings("unchecked")
	public boolean saveConfig() {

		Logger2.log(10000, this, StringDecoder.decode("") + configPath);

		// Replaces any previously loaded document, so the file always reflects the current lists
		// and nothing else.
		document = createDocument();

		Element e = document.createElement(StringDecoder.decode(""));
		document.appendChild(e);

		addSetting(e, StringDecoder.decode(""), "" + rolesEnabled, 1);

		Element inputs = document.createElement(USERS_ELEMENT);
		e.appendChild(createIndent(1));
		e.appendChild(inputs);

		for (int i = 0; i < users.size(); i++) {

			UserRecord aUser = users.get(i);

			Element child = document.createElement(USER_ELEMENT);

			// Sets the flag before calling setPassword because setPassword reads it, so a plain
			// password is stored in its encrypted form from here on.
			if (!aUser.encrypted) {
				String pwd = aUser.password;
				aUser.encrypted = true;
				aUser.setPassword(pwd);
			}

			// A user that has never logged in gets the save time as last login.
			if (aUser.lastLoginTime == 0) {
				aUser.lastLoginTime = System.currentTimeMillis();
			}

			child.setAttribute(NAME_ATTR, aUser.name);
			child.setAttribute(PASSWORD_ATTR, aUser.password);
			child.setAttribute(ALLOWED_IP_ATTR, aUser.allowedIP == null ? EMPTY : aUser.allowedIP);
			child.setAttribute(LEVEL_ATTR, "" + aUser.level);
			child.setAttribute(ENCRYPTED_ATTR, "" + aUser.encrypted);
			child.setAttribute("", "" + aUser.lastLoginTime);

			inputs.appendChild(createIndent(2));
			inputs.appendChild(child);
		}

		inputs.appendChild(createIndent(1));

		// Role and link sections are written only when roles are enabled; otherwise they are left
		// out of the file.
		if (rolesEnabled) {
			Element roles = document.createElement(StringDecoder.decode(""));
			e.appendChild(createIndent(1));
			e.appendChild(roles);

			for (int i = 0; i < this.roles.size(); i++) {

				RoleRecord rRec = this.roles.get(i);

				Element child = document.createElement("role");
				child.setAttribute(StringDecoder.decode(""), rRec.name);
				child.setAttribute(LEVEL_ATTR, "" + rRec.level);
				roles.appendChild(createIndent(2));
				roles.appendChild(child);
			}

			roles.appendChild(createIndent(1));

			Element links = document.createElement(StringDecoder.decode(""));
			e.appendChild(createIndent(1));
			e.appendChild(links);

			for (int i = 0; i < roleLinks.size(); i++) {

				UserRoleLink rRec = roleLinks.get(i);

				Element child = document.createElement(StringDecoder.decode(""));
				child.setAttribute(StringDecoder.decode(""), rRec.roleName);
				child.setAttribute("userName", "" + rRec.userName);
				links.appendChild(createIndent(2));
				links.appendChild(child);
			}

			links.appendChild(createIndent(1));

		}

		e.appendChild(createIndent(0));

		saveDocument(configPath);

		return true;

	}

	@SuppressWarnings("unchecked")
	public boolean removeUserAndRoles(HttpServletRequest request, String name) {

		int index = -1;
		for (int i = 0; i < users.size(); i++) {

			if (users.get(i).name.equals(name)) {
				index = i;
				break;
			}
		}

		// Walks backwards so removing an entry does not shift the indexes still to be visited.
		// Links go even when no user has this name.
		for (int i = roleLinks.size() - 1; i >= 0; i--) {
			if (roleLinks.get(i).userName.equals(name)) {
				roleLinks.remove(i);
			}
		}

		// Listeners are told before the record is removed; a null request is passed through as is.
		if (index >= 0) {
			notifyListeners(request, ChangeKind.DELETE, name);
			users.remove(index);
			return true;
		} else
			return false;
	}

	@SuppressWarnings("unchecked")
	public boolean removeUser(String name) {
		// Same as removeUserAndRoles with no request, so listeners receive null.
		return removeUserAndRoles(null, name);
	}

	private void notifyListeners(HttpServletRequest request, ChangeKind kind, String userName) {
		// No listener list exists until addListener is first called.
		if (listeners == null)
			return;

		for (RequestHandler h : listeners) {
			h.handle(request, kind, userName);
		}
	}

	public String getAllowedIP(String user) {
		for (int i = 0; i < users.size(); i++) {
			UserRecord u = users.get(i);

			// Matches ignoring case and returns the first match's address, or an empty string if
			// none is set.
			if (u.name.equalsIgnoreCase(user)) {
				if (u.allowedIP == null) {
					return EMPTY;
				}
				return u.allowedIP;
			}
		}

		// Not found
		// lookup in the external store
		if (externalStore != null) {
			// With no local match, the external store's normalizeName result is returned.
			return externalStore.normalizeName(user);
		}
		return EMPTY;

	}

	public String getAllowedIPByLevel(int level) {
		// Returns the address of the first user at the level, even if other users at that level
		// have different ones.
		for (int i = 0; i < users.size(); i++) {
			UserRecord u = users.get(i);

			if (u.level == level) {
				if (u.allowedIP == null) {
					return EMPTY;
				}
				return u.allowedIP;
			}
		}
		return EMPTY;
	}

	public int getRoleLevel(String roleName) {
		for (int i = 0; i < roles.size(); i++) {

			// Case-insensitive; -1 means no such role.
			if (roles.get(i).name.equalsIgnoreCase(roleName)) {
				return roles.get(i).level;
			}
		}
		return -1;
	}

	public List<String> getRoleDescriptions() {

		List<String> s = new ArrayList<String>();

		for (RoleRecord r : roles) {
			s.add(r.toString());
		}

		return s;
	}

	public int getLevel(String u) {
		for (int i = 0; i < users.size(); i++) {
			UserRecord uRec = users.get(i);

			// Exact name match; -1 when not found.
			if (uRec.name.equals(u)) {
				return uRec.level;
			}
		}
		return -1;
	}

	public static UserManager getInstance() {
		// Created on first use, which also loads the config file.
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	public static boolean isAddressAllowed(String allowedList, String clientIP) {

		// Allow, if client ip cannot be determined
		if (clientIP == null || clientIP.length() == 0) {
			return true;
		}

		if (clientIP.startsWith(StringDecoder.decode("")) || clientIP.startsWith(StringDecoder.decode(""))) {
			return true;
		}

		// Allow if the list is empty
		if (allowedList == null || allowedList.trim().length() == 0) {
			return true;
		}

		// The keyword can appear anywhere in the list, in any case, and admits any local address.
		if (allowedList.toLowerCase().indexOf("localhost") >= 0) {
			if (NetworkAddresses.isLocalAddress(clientIP)) {
				return true;
			}
		}

		if (allowedList.toLowerCase().indexOf(StringDecoder.decode("")) >= 0) {
			if (NetworkAddresses.isLocalAddress(clientIP)) {
				return true;
			}

			if (NetworkAddresses.isPrivateAddress(clientIP)) {
				return true;
			}

			if (clientIP.startsWith(StringDecoder.decode("")) || clientIP.startsWith(StringDecoder.decode(""))) {
				return true;
			}
		}

		// Each token is either an exact address or, when it ends with the marker, a prefix: the
		// token minus its last character must start clientIP. Returns false only if no rule admits
		// the address.
		Tokenizer t = new Tokenizer(allowedList, StringDecoder.decode(""));

		for (int i = 0; i < t.countTokens(); i++) {
			String item = t.getToken(i);

			// A trailing marker means a prefix match
			if (item.endsWith(StringDecoder.decode(""))) {

				if (clientIP.indexOf(item.substring(0, item.length() - 1)) == 0) {
					return true;
				}

			} else {
				// Check for exact match
				if (item.equals(clientIP)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks to see if this is a valid username/password pair and if valid,
	 * returns its security level.
	 */

	public int getUserLevel(String adminID, String adminPwd, HttpServletRequest request) {

		String clientHost = null;

		if (request != null) {
			clientHost = ClientAddressResolver.getClientAddress(request);
		}

		// Never set to true here, so the password is always compared.
		boolean skipPasswordCheck = false;

		for (int i = 0; i < users.size(); i++) {

			UserRecord uRec = users.get(i);

			// Names match ignoring case. A wrong password or a disallowed address only skips this
			// record, so a later record with the same name can still match.
			if (uRec.name.equalsIgnoreCase(adminID)) {

				// Make sure that the password matched
				if (!skipPasswordCheck) {
					String userPassword = uRec.getPlainPassword();

					if (!userPassword.equals(adminPwd)) {
						continue;
					}

				}

				// Make sure that this system is allowed to login from this
				// address
				if (clientHost != null) {
					// The address is checked only when a request was given and the resolved
					// address is not empty.
					if (clientHost.length() > 0) {
						if (!uRec.isAllowedFrom(clientHost)) {
							continue;
						}
					}
				}
				int level = uRec.level;

				if (rolesEnabled) {

					// Get the roles assigned to this user
					List<RoleRecord> roles = getRolesForUser(uRec.name);

					for (int j = 0; j < roles.size(); j++) {
						RoleRecord rRec = roles.get(j);
						// Role levels are ORed into the user's level as bit flags: level 1 with
						// roles at 4 and 2 gives 1|4|2 = 7.
						level = level | rRec.level;
					}
				}

				return level;
			}

		}

		if (externalStore != null) {
			// With no local match, the result comes from the external store; otherwise -1 means
			// the login failed.
			return externalStore.validateParam(clientHost, adminID, adminPwd, request);
		}

		return -1;

	}

	@SuppressWarnings("unchecked")
	private boolean loadConfig() {

		// A missing file leaves the lists empty and returns false.
		if (!new File(configPath).exists()) {
			return false;
		}

		boolean retVal = loadDocument(configPath);

		if (retVal == false) {
			return false;
		}

		rolesEnabled = getValue(StringDecoder.decode(""), "false").equals(StringDecoder.decode(""));

		try {
			// Any exception in this block, such as a non-numeric level or a missing users element,
			// is logged and makes the method return false. Records added before the failure stay
			// in the lists.
			Node l3 = findNode(USERS_ELEMENT, 2);

			NodeList nl = l3.getChildNodes();

			Set existingUsers = new HashSet();

			for (int i = 0; i < nl.getLength(); i++) {
				Node l4 = nl.item(i);
				if (l4.getNodeType() != Node.ELEMENT_NODE)
					continue;

				Element el = (Element) l4;

				// Records without a name, password, encrypted flag or level are logged and
				// skipped.
				if (!el.hasAttribute(NAME_ATTR) || !el.hasAttribute(PASSWORD_ATTR) || !el.hasAttribute(ENCRYPTED_ATTR)
						|| !el.hasAttribute(LEVEL_ATTR)) {
					Logger2.log(30000, this, StringDecoder.decode(""));
					continue;
				}

				UserRecord user = new UserRecord();

				user.name = el.getAttribute(NAME_ATTR);
				user.password = el.getAttribute(PASSWORD_ATTR);
				user.level = Integer.parseInt(el.getAttribute(LEVEL_ATTR));
				user.encrypted = el.getAttribute(ENCRYPTED_ATTR).equalsIgnoreCase(StringDecoder.decode(""));

				if (user.name != null) {
					// Names are stored trimmed and in lower case, so the exact-match lookups
					// elsewhere expect lower-case input.
					user.name = user.name.toLowerCase().trim();
				}

				if (el.hasAttribute(ALLOWED_IP_ATTR)) {
					user.allowedIP = el.getAttribute(ALLOWED_IP_ATTR);
				} else {
					user.allowedIP = EMPTY;
				}

				if (el.hasAttribute("")) {
					user.lastLoginTime = FileUtils2.parseLong(el.getAttribute(""), 0);
				} else {
					user.lastLoginTime = 0;
				}

				// When a name repeats, the first record is kept and each later one is logged and
				// dropped.
				if (!existingUsers.contains(user.name)) {
					existingUsers.add(user.name);
					users.add(user);
				} else {
					Logger2.log(20000, this, StringDecoder.decode("") + user.name + StringDecoder.decode(""));
				}
			}

			if (this.rolesEnabled) {
				// Roles are read only when the file enables them; a missing roles element is
				// skipped without error.
				Node l5 = findNode(StringDecoder.decode(""), 2);

				if (l5 != null) {
					nl = l5.getChildNodes();

					for (int i = 0; i < nl.getLength(); i++) {
						Node l4 = nl.item(i);
						if (l4.getNodeType() != Node.ELEMENT_NODE) {
							continue;
						}

						Element el = (Element) l4;

						if (!el.hasAttribute(StringDecoder.decode("")) || !el.hasAttribute(LEVEL_ATTR)) {
							Logger2.log(30000, this, StringDecoder.decode(""));
							continue;
						}

						RoleRecord r = new RoleRecord();
						r.name = el.getAttribute(StringDecoder.decode(""));
						r.level = Integer.parseInt(el.getAttribute(LEVEL_ATTR));
						roles.add(r);
					}
				}
			}
		} catch (Exception ex) {
			Logger2.log(40000, this, ex.getMessage());
			return false;
		}

		return true;
	}

	@SuppressWarnings("unchecked")
	public UserRecord addUser(String name, String password, String allowedIP, int level) {
		// Marks the password as already encrypted.
		return addUser(name, password, allowedIP, level, true);
	}

	public void addRole(String name, int level) {
		// Appends without checking for an existing role of the same name; findRole returns the
		// first one.
		RoleRecord r = new RoleRecord();
		r.name = name;
		r.level = level;
		roles.add(r);

	}

	/**
	 * Returns the role that has the specified name
	 */

	private RoleRecord findRole(String name) {
		for (int i = 0; i < roles.size(); i++) {
			// Case-insensitive, first match wins; null when none.
			if (roles.get(i).name.equalsIgnoreCase(name)) {
				return roles.get(i);
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public List<RoleRecord> getRolesForUser(String userName) {

		List<RoleRecord> rrList = new ArrayList<RoleRecord>();

		for (int i = 0; i < roleLinks.size(); i++) {
			// The user name is matched exactly, but the role name is looked up ignoring case.
			// Links to roles that do not exist are left out.
			if (roleLinks.get(i).userName.equals(userName)) {
				RoleRecord r = findRole(roleLinks.get(i).roleName);
				if (r != null) {
					rrList.add(r);
				}
			}
		}
		return rrList;

	}

	private UserRecord findUser(String name) {
		for (int i = 0; i < users.size(); i++) {
			UserRecord uRec = users.get(i);

			// Exact match, unlike the case-insensitive lookups used for login.
			if (uRec.name.equals(name)) {
				return uRec;
			}
		}
		return null;
	}

	public String lookupPassword(String name, boolean caseSensitive) {
		for (int i = 0; i < users.size(); i++) {

			UserRecord uRec = users.get(i);

			// Case-Sensitive search
			if (caseSensitive) {
				// Returns the decoded password of the first match, or the external store's value,
				// or null when there is no store.
				if (uRec.name.equals(name)) {
					return uRec.getPlainPassword();
				}
			} else {
				// Case insensitive
				if (uRec.name.equalsIgnoreCase(name)) {
					return uRec.getPlainPassword();
				}
			}
		}

		if (externalStore != null) {
			return externalStore.decodeValue(name);
		}
		return null;

	}

	public String getUserPassword(String name) {
		return lookupPassword(name, true);
	}

	@SuppressWarnings("unchecked")
	public UserRecord addUser(HttpServletRequest request, String name, String password, String allowedIP, int level,
			boolean encrypted) {
		// Adds or overwrites: an existing record with exactly this name is reused and all of its
		// fields are replaced.
		UserRecord user = findUser(name);
		if (user == null) {
			user = new UserRecord();
			users.add(user);
		}

		user.encrypted = encrypted; // The value assigned to user.encrypted MUST be first
						// since it is used in user.setPassword()
		user.name = name;
		user.allowedIP = allowedIP == null ? EMPTY : allowedIP;
		user.level = level;
		user.setPassword(password);

		// Listeners are notified only when a request is given.
		if (request != null) {
			notifyListeners(request, ChangeKind.ADD, name);
		}
		return user;
	}

	public UserRecord addUser(String name, String password, String allowedIP, int level, boolean encrypted) {
		return addUser(null, name, password, allowedIP, level, encrypted);
	}

	@SuppressWarnings("unchecked")
	public boolean updateUser(String name, String password, String allowedIP) {
		return updateUser(null, name, password, allowedIP);
	}

	/**
	 * Counts the number of users at the given level
	 */

	public int countUsersAtLevel(int level) {

		int count = 0;
		for (int i = 0; i < users.size(); i++) {
			if (users.get(i).level == level) {
				count++;
			}
		}
		return count;
	}

	public void setRolesEnabled(boolean enable) {
		rolesEnabled = enable;
	}

	private UserManager() {

		// The lists start empty before loading; if loading fails, they hold whatever was read
		// before the failure.
		users = new Vector<UserRecord>(10);
		roles = new Vector<RoleRecord>(10);
		roleLinks = new Vector<UserRoleLink>(10);
		loadConfig();
	}

	@SuppressWarnings("unchecked")
	public void addListener(RequestHandler h) {
		if (listeners == null) {
			listeners = new ArrayList<RequestHandler>();
		}

		listeners.add(h);
	}

	/**
	 * Updates the user information for a particular user
	 */
	@SuppressWarnings("unchecked")
	public boolean updateUser(HttpServletRequest request, String name, String password, String allowedIP) {

		for (int i = 0; i < users.size(); i++) {
			UserRecord uRec = users.get(i);
			// Matches ignoring case, updates only the first match, and sets last login to now.
			// Unlike addUser, listeners are notified even when the request is null.
			if (uRec.name.equalsIgnoreCase(name)) {
				uRec.setPassword(password);
				uRec.lastLoginTime = System.currentTimeMillis();
				if (allowedIP != null) {
					uRec.allowedIP = allowedIP.trim();
				} else {
					uRec.allowedIP = EMPTY;
				}
				notifyListeners(request, ChangeKind.UPDATE, name);
				return true;
			}
		}
		return false;
	}

	public long getLastLoginTime(String user) {
		for (int i = 0; i < users.size(); i++) {
			UserRecord uRec = users.get(i);

			// -1 means no user has that name.
			if (uRec.name.equalsIgnoreCase(user)) {
				return uRec.lastLoginTime;
			}
		}
		return -1;
	}

	public boolean removeDuplicateUsers() {

		Set set = new HashSet();
		List dups = new ArrayList();

		// Each repeat of a name adds it to dups once more, so three records named "a" put "a" in
		// the list twice.
		for (int i = 0; i < users.size(); i++) {
			UserRecord uRec = users.get(i);

			if (set.contains(uRec.name)) {
				dups.add(uRec.name);
			} else {
				set.add(uRec.name);
			}
		}

		for (int i = 0; i < dups.size(); i++) {
			// removeUser deletes the earliest record with that name and all its role links each
			// time. With records a, b, a, the first "a" goes and the later one stays.
			removeUser((String) dups.get(i));
		}

		if (dups.size() > 0) {
			return true;
		} else {
			return false;
		}

	}

}
