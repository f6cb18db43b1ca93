package com.velronia.sradef.model;

import com.velronia.errors.AppException;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.util.FileCipher2;
import com.velronia.util.NetworkUtils;
import com.velronia.util.Tokenizer;
import com.velronia.core.log.Logger2;
import com.velronia.lookup.XmlConfigBase;
import com.velronia.sradef.console.RoleEntry;
import com.velronia.sradef.console.UserRecord;
import com.velronia.sradef.contract.ExternalUserStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import unnamed.StringDecoder;

public class UserManager extends XmlConfigBase {

	public boolean changePassword(String name, String newPassword, String allowedIP) {
		return changePassword(null, name, newPassword, allowedIP);
	}

	private RoleEntry findRole(String roleName) {
		for (int i = 0; i < roles.size(); i++) {
			if ((roles.get(i)).roleName.equalsIgnoreCase(roleName)) {
				return roles.get(i);
			}
		}
		return null;
	}

	public boolean removeUser(String name) {
		return removeUser((HttpServletRequest)null, name);
	}

	public int getUserLevel(String user) {
		for (int i = 0; i < users.size(); i++) {
			UserRecord ur = users.get(i);
			if (ur.name.equals(user)) {
				return ur.level;
			}
		}
		return -1;
	}

	/**
	 * Creates a new users file, only when there is no users file.
	 * 
	 * @param rewrite
	 *            If true, delete the old user file and create a new one.
	 * @return False, if there is an existing users file. True if the file
	 *         was created successfully
	 */
	public boolean initializeUsersFile(String adminName, String adminPassword, boolean rewrite) {
		File f = new File(usersFilePath);
		if (f.exists() && rewrite) {
			f.delete();
		}
		f = new File(usersFilePath);

		if (f.exists()) {
			return false;
		}

		addUser(adminName, adminPassword, "", 1);
		save();

		return true;
	}

	private List<RequestHandler> listeners;
	private List<RoleEntry> roles;
	private List<UserRoleLink> userRoleLinks;

	private static UserManager instance = null;

	private static final String usersFilePath = ServerSettings.getInstance().getConfigFilePath() + StringDecoder.decode("");

	private static final String TAG_USERS = "users";
	private static final String TAG_USER = "user";
	private static final String ATTR_NAME = "name";
	private static final String ATTR_PASSWORD = "password";
	private static final String ATTR_ALLOWED_IP = "allowedIP";
	private static final String ATTR_LEVEL = "level";
	private static final String ATTR_ENCRYPTED = "encrypted";

	public static final String PUBLIC_ROLE = "public";

	private boolean encrypted = false;

	public static UserManager getInstance() {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	private UserRecord findUser(String userName) {
		for (int i = 0; i < users.size(); i++) {
			UserRecord ur = users.get(i);
			if (ur.name.equals(userName)) {
				return ur;
			}
		}
		return null;
	}

	public String getAllowedIPForLevel(int level) {
		for (int i = 0; i < users.size(); i++) {
			UserRecord userRec = users.get(i);
			if (userRec.level == level) {
				return userRec.allowedIp == null ? "" : userRec.allowedIp;
			}
		}
		return "";
	}

	public int getRoleLevel(String roleName) {
		for (int i = 0; i < roles.size(); i++) {
			RoleEntry roleEntry = roles.get(i);
			if (roleEntry.roleName.equalsIgnoreCase(roleName)) {
				return roleEntry.level;
			}
		}
		return -1;
	}

	/**
	 * 
	 * @return the allowed IP for a given user. Empty string if none is defined.
	 */
	public String getUserAllowedIP(String userName) {
		for (int i = 0; i < users.size(); i++) {
			UserRecord userRec = (UserRecord) users.get(i);
			if ((userRec.name).equalsIgnoreCase(userName)) {
				return userRec.allowedIp == null ? "" : userRec.allowedIp;
			}
		}
		if (externalProvider != null) {
			return externalProvider.normalizeName(userName);
		}

		return "";
	}

	/**
	 * Provide an allowedIPs string to set it for a given level. If you want to
	 * remove allowedIp for a level, provide an empty string (""). Providing
	 * null will have the same effect as providing an empty string
	 */
	public boolean setAllowedIPForLevel(int level, String allowedIPs) {
		boolean updated = false;
		for (int i = 0; i < users.size(); i++) {
			UserRecord userRec = users.get(i);
			if (userRec.level == level) {
				if (allowedIPs != null) {
					userRec.allowedIp = allowedIPs.trim();
				} else {
					userRec.allowedIp = "";
				}
				updated = true;
			}
		}
		return updated;
	}

	public List<RoleEntry> getRolesForUser(String userName) {
		List<RoleEntry> entries = new ArrayList<RoleEntry>();
		for (int i = 0; i < userRoleLinks.size(); i++) {
			UserRoleLink link = userRoleLinks.get(i);
			if (link.userName.equals(userName)) {
				RoleEntry entry = findRole(link.roleName);
				if (entry != null) {
					entries.add(entry);
				}
			}
		}
		return entries;
	}

	public List<String> listRoleNames() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < roles.size(); i++) {
			RoleEntry re = roles.get(i);
			list.add(re.toString());
		}
		return list;
	}

	/**
	 * Removes users whose names occur more than once.
	 * 
	 * @return True if duplicate entries were found. False otherwise.
	 */
	public boolean removeDuplicateUsers() {

		// How many duplicate entries with respect to names?
		Set<String> names = new HashSet<String>();
		List<String> duplicate = new ArrayList<String>();
		for (int i = 0; i < users.size(); i++) {
			UserRecord userRec = users.get(i);
			if (names.contains(userRec.name)) {
				duplicate.add(userRec.name);
			} else {
				names.add(userRec.name);
			}
		}

		// Each removal drops the first remaining entry with that name
		for (int i = 0; i < duplicate.size(); i++) {
			String name = (String) duplicate.get(i);
			removeUser(name);
		}

		// Did we find duplicate entries?
		if (duplicate.size() > 0) {
			return true;
		}
		return false;
	}

	public void reset() {
		instance = new UserManager();
	}

	/**
	 * Renames a user. Password remains the same.
	 */
	public boolean renameUser(String oldName, String newName) {
		if (newName == null || newName.isEmpty()) {
			return false;
		}

		if (oldName == null || oldName.isEmpty()) {
			return false;
		}
		
		// No change
		if (oldName.equalsIgnoreCase(newName)) {
			return false;
		}

		// Find the user from the list. If not found, return false.
		// If found, replace the name with the new name
		for (UserRecord user : users) {			
			if (user.name.equalsIgnoreCase(oldName)) {
				user.name = newName.toLowerCase();
				return true;
			}
		}

		return false;
	}

	public void addListener(RequestHandler handler) {
		if (listeners == null) {
			listeners = new ArrayList<RequestHandler>();
		}
		listeners.add(handler);
	}

	/**
	 * Returns the password in clear text. Null if the name doesn't match any
	 * user
	 */
	public String getPassword(String name) {
		return getPasswordFor(name, true);
	}

	private ExternalUserStore externalProvider = null;

	/**
	 * An external provider handles users that are not defined here
	 */
	public void setExternalProvider(ExternalUserStore provider) {
		this.externalProvider = provider;
	}

	private UserManager() {

		super();

		users = new Vector<UserRecord>(10);
		roles = new Vector<RoleEntry>(10);
		userRoleLinks = new Vector<UserRoleLink>(10);

		load();
	}

	public boolean save() {

		boolean arg = true;

		Logger2.log(10000, this, StringDecoder.decode("") + usersFilePath);
		document = createDocument();

		// Create the root element
		Element root = document.createElement(StringDecoder.decode(""));
		document.appendChild(root);
		appendValue(root, StringDecoder.decode(""), "" + encrypted, 1);

		Node node = document.createElement(TAG_USERS);
		root.appendChild(indent(1));
		root.appendChild(node);

		for (int i = 0; i < users.size(); i++) {
			UserRecord userRec = (UserRecord) users.get(i);

			Element element = document.createElement(TAG_USER);

			// Encrypt now!
			if (!userRec.encrypted) {
				String clearPwd = userRec.password;
				userRec.encrypted = true; // So that setPassword() does the
											// encryption!
				userRec.setPassword(clearPwd);
			}

			// If the last access time is zero
			if (userRec.lastAccess == 0) {
				userRec.lastAccess = System.currentTimeMillis();
			}

			element.setAttribute(ATTR_NAME, userRec.name);
			element.setAttribute(ATTR_PASSWORD, userRec.password);
			element.setAttribute(ATTR_ALLOWED_IP, userRec.allowedIp == null ? "" : userRec.allowedIp);
			element.setAttribute(ATTR_LEVEL, "" + userRec.level);
			element.setAttribute(ATTR_ENCRYPTED, "" + userRec.encrypted);
			element.setAttribute("", "" + userRec.lastAccess);

			node.appendChild(indent(2));
			node.appendChild(element);
		}

		// Close the last tag
		node.appendChild(indent(1));

		if (encrypted) {
			// Save the Roles
			{
				Node roleNodes = document.createElement(StringDecoder.decode(""));
				root.appendChild(indent(1));
				root.appendChild(roleNodes);

				for (int i = 0; i < roles.size(); i++) {
					RoleEntry re = (RoleEntry) roles.get(i);

					Element element = document.createElement("role");
					element.setAttribute(StringDecoder.decode(""), re.roleName);
					element.setAttribute(ATTR_LEVEL, "" + re.level);
					roleNodes.appendChild(indent(2));
					roleNodes.appendChild(element);
				}

				roleNodes.appendChild(indent(1));
			}

			// Save the User Role Link
			{
				Node linkNodes = document.createElement(StringDecoder.decode(""));
				root.appendChild(indent(1));
				root.appendChild(linkNodes);

				for (int i = 0; i < userRoleLinks.size(); i++) {
					UserRoleLink link = (UserRoleLink) userRoleLinks.get(i);

					Element element = document.createElement(StringDecoder.decode(""));
					element.setAttribute(StringDecoder.decode(""), link.roleName);
					element.setAttribute("userName", "" + link.userName);
					linkNodes.appendChild(indent(2));
					linkNodes.appendChild(element);
				}

				linkNodes.appendChild(indent(1));
			}
		}

		// All done!
		root.appendChild(indent(0));

		// Save it to disk
		saveTo(usersFilePath);
		return arg;
	}

	/**
	 * Updates the allowed IP field
	 */
	public boolean setUserAllowedIP(String name, String allowedIP) {
		for (int i = 0; i < users.size(); i++) {
			UserRecord userRec = users.get(i);
			if ((userRec.name).equals(name)) {
				if (allowedIP != null) {
					userRec.allowedIp = allowedIP.trim();
				} else {
					userRec.allowedIp = "";
				}
				return true;
			}
		}
		return false;
	}

	public UserRecord addUser(String userName, String password, String allowedIP, int level) {
		return addUser(userName, password, allowedIP, level, true);
	}

	public void addRole(String roleName, int level) {
		RoleEntry re = new RoleEntry() {

			public int getLevel() {
				return level;
			}

			public String getRoleName() {
				return roleName;
			}

			@Override
			public String toString() {
				return roleName + StringDecoder.decode("") + level;
			}
		};
		re.roleName = roleName;
		re.level = level;
		roles.add(re);
	}

	private List<UserRecord> users;

	/**
	 * 
	 * @return All users defined in this system
	 */
	public String[] getUserNames() {
		String[] uList = new String[(users.size())];
		for (int i = 0; i < users.size(); i++) {
			UserRecord userRec = (UserRecord) users.get(i);
			uList[i] = userRec.name;
		}
		return uList;
	}

	public boolean removeUser(HttpServletRequest request, String name) {
		int ix = -1;
		for (int i = 0; i < users.size(); i++) {
			UserRecord userRec = (UserRecord) users.get(i);
			if ((userRec.name).equals(name)) {
				ix = i;
				break;
			}
		}

		// Must also remove the user-role links that this user might have
		for (int i = userRoleLinks.size() - 1; i >= 0; i--) {
			UserRoleLink link = userRoleLinks.get(i);
			if (link.userName.equals(name)) {
				userRoleLinks.remove(i);
			}
		}

		if (ix >= 0) {
			notifyListeners(request, RequestEvent.ACTION_REMOVE, name);
			users.remove(ix);
			return true;
		} else {
			return false;
		}
	}

	public UserRecord addUser(String userName, String password, String allowedIPs, int level, boolean encrypted) {
		return addUser(null, userName, password, allowedIPs, level, encrypted);
	}

	public String getUsersFilePath() {
		return usersFilePath;
	}

	public long getLastAccess(String userName) {
		for (int i = 0; i < users.size(); i++) {
			UserRecord userRec = (UserRecord) users.get(i);
			if (userRec.name.equalsIgnoreCase(userName)) {
				return userRec.lastAccess;
			}
		}
		return -1;
	}

	/**
	 * Changes the password (clear text) for a given user
	 */
	public boolean changePassword(HttpServletRequest request, String userName, String clearPassword, String allowedIp) {
		for (int i = 0; i < users.size(); i++) {
			UserRecord userRec = (UserRecord) users.get(i);
			if ((userRec.name).equalsIgnoreCase(userName)) {
				userRec.setPassword(clearPassword);
				userRec.lastAccess = System.currentTimeMillis();
				if (allowedIp != null) {
					userRec.allowedIp = allowedIp.trim();
				} else {
					userRec.allowedIp = "";
				}
				notifyListeners(request, RequestEvent.ACTION_UPDATE, userName);
				return true;
			}
		}
		return false;
	}

	public static boolean isIpAllowed(String allowedIPs, String clientIP) {

		// 1. If the clientIP is null or empty, we treat it as allowed
		if (clientIP == null || clientIP.length() == 0) {
			return true;
		}

		// 2. If the client IP starts with one of the exempt prefixes, return true
		if (clientIP.startsWith(StringDecoder.decode("")) || clientIP.startsWith(StringDecoder.decode(""))) {
			return true;
		}

		// 3. If allowedIPs string is null or empty return true
		if (allowedIPs == null || allowedIPs.trim().length() == 0) {
			return true;
		}
		
		// 4. If 'localhost' is in the allowed list, local addresses are allowed
		if (allowedIPs.toLowerCase().indexOf("localhost") >= 0) {
			if (NetworkUtils.isLocalAddress(clientIP)) {
				return true;
			}
		}
		
		// 5. A further marker in the allowed list admits local, private and
		// prefixed addresses
		if (allowedIPs.toLowerCase().indexOf(StringDecoder.decode("")) >= 0) {
			if (NetworkUtils.isLocalAddress(clientIP)) {
				return true;
			}
			if (NetworkUtils.isPrivateAddress(clientIP)) {
				return true;
			}
			if (clientIP.startsWith(StringDecoder.decode("")) || clientIP.startsWith(StringDecoder.decode(""))) {
				return true;
			}
		}

		// 6. Evaluate each entry; an entry with the trailing marker matches as a prefix
		Tokenizer t = new Tokenizer(allowedIPs, StringDecoder.decode(""));
		for (int i = 0; i < t.countTokens(); i++) {
			String token = t.getToken(i);
			if (token.endsWith(StringDecoder.decode(""))) {
				if (clientIP.indexOf(token.substring(0, token.length() - 1)) == 0) {
					return true;
				}
			} else if (token.equals(clientIP)) {
				return true;
			}
		}

		// 7. Nothing matched, return false
		return false;
	}

	public String getPasswordFor(String userName, boolean caseSensitiveName) {
		for (int i = 0; i < users.size(); i++) {
			UserRecord userRec = (UserRecord) users.get(i);
			if (caseSensitiveName == true) {
				if ((userRec.name).equals(userName)) {
					return userRec.getPassword();
				}
			} else {
				if ((userRec.name).equalsIgnoreCase(userName)) {
					return userRec.getPassword();
				}
			}

		}

		if (externalProvider != null) {
			return externalProvider.decodeValue(userName);
		}

		return null;
	}

	public int checkAccess(String userName, String passwd, HttpServletRequest request) {

		String clientIP = null;
		boolean urlLogin = false;
		if (request != null) {
			clientIP = ClientAddressResolver.getClientAddress(request);
		}

		// Find a given user
		for (int i = 0; i < users.size(); i++) {
			UserRecord userRec = (UserRecord) users.get(i);

			if ((userRec.name).equalsIgnoreCase(userName)) {

				// The password must match and the client IP, when known,
				// must be allowed
				if ((urlLogin || userRec.getPassword().equals(passwd)) 
						&& (clientIP == null || clientIP.length() <= 0 || userRec.isIpAllowed(clientIP))) {

					int result = userRec.level;

					// When encrypted option is set in the user repository,
					// user level
					// is changed to a value that represents all the level
					// values (union)
					// that are associated with the roles through which the
					// user is related
					if (encrypted) {
						List<RoleEntry> entries = getRolesForUser(userRec.name);
						for (int j = 0; j < entries.size(); j++) {
							RoleEntry entry = entries.get(j);
							result |= entry.level;
						}
					}

					return result;
				}
			}
		}

		if (externalProvider != null) {
			return externalProvider.validateParam(clientIP, userName, passwd, request);
		}

		return -1;
	}

	private void notifyListeners(HttpServletRequest request, RequestEvent change, String userName) {

		if (listeners == null) {
			return;
		}

		Iterator<RequestHandler> i = listeners.iterator();
		while (i.hasNext()) {
			RequestHandler h = i.next();
			h.handleRequest(request, change, userName);
		}
	}

	private boolean load() {

		// If the users file is not yet available
		File file = new File(usersFilePath);
		if (file.exists() == false) {
			return false;
		}

		// If the file is not valid XML
		if (parseFile(usersFilePath) == false) {
			return false;
		}

		this.encrypted = getValue(StringDecoder.decode(""), "false").equals(StringDecoder.decode(""));

		// OK, looks like we have a valid file.
		try {
			// Read all user records
			Node node = findNode(TAG_USERS, 2);
			NodeList children = node.getChildNodes();

			/**
			 * Used during the load phase to eliminate duplicates
			 */
			Set<String> userNames = new HashSet<String>();

			for (int i = 0; i < children.getLength(); i++) {
				Node childNode = children.item(i);
				if (childNode.getNodeType() != Node.ELEMENT_NODE) {
					continue; // Skip the comments and text nodes
				}
				Element element = (Element) childNode;

				if (!element.hasAttribute(ATTR_NAME) || !element.hasAttribute(ATTR_PASSWORD) || !element.hasAttribute(ATTR_ENCRYPTED) || !element.hasAttribute(ATTR_LEVEL)) {
					Logger2.log(30000, this, StringDecoder.decode(""));
				} else {

					UserRecord ur = new UserRecord() {

						public final String getPassword() {
							if (encrypted) {
								try {
									return FileCipher2.decryptText(password);
								} catch (AppException e) {
									// Fall back when the full form fails
									return FileUtils2.decrypt(password, 32);
								}
							} else {
								return password;
							}
						}

						public final boolean isIpAllowed(String clientIp) {
							return UserManager.isIpAllowed(allowedIp, clientIp);
						}

						public final void setPassword(String password2) {
							if (encrypted) {
								if (System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
									try {
										this.password = FileCipher2.encryptText(password2);
									} catch (AppException e) {
										// Fall back when the full form fails
										this.password = FileUtils2.encrypt(
												password2, 32);
									}
								} else {
									this.password = FileUtils2.encrypt(password2, 32);
								}
							} else {
								this.password = password2;
							}
						}

						public void resetLastAccess() {
							lastAccess = 1;
						}

					};
					ur.name = element.getAttribute(ATTR_NAME);
					ur.password = element.getAttribute(ATTR_PASSWORD);
					ur.level = Integer.parseInt(element.getAttribute(ATTR_LEVEL));
					ur.encrypted = element.getAttribute(ATTR_ENCRYPTED).equalsIgnoreCase(StringDecoder.decode(""));

					// Let's not allow upper case names anymore
					if (ur.name != null) {
						ur.name = ur.name.toLowerCase().trim();
					}

					// Optional, get allowedIp
					if (element.hasAttribute(ATTR_ALLOWED_IP)) {
						ur.allowedIp = element.getAttribute(ATTR_ALLOWED_IP);
					} else {
						ur.allowedIp = "";
					}

					// Optional, last accessed time
					if (element.hasAttribute("")) {
						ur.lastAccess = FileUtils2.parseLong(element.getAttribute(""), 0);
					} else {
						ur.lastAccess = 0; // Never used
					}

					// Is this a duplicate entry?
					if (userNames.contains(ur.name) == false) {
						// Add the user to the set if this is not a duplicate
						userNames.add(ur.name);
						users.add(ur);
					} else {
						Logger2.log(20000, this, StringDecoder.decode("") + ur.name + StringDecoder.decode(""));
					}
				}
			}

			// Read the Roles
			if (encrypted) {
				Node roleNode = findNode(StringDecoder.decode(""), 2);
				// The role section may be missing, so do a null check
				if (roleNode != null) {
					children = roleNode.getChildNodes();
					
					for (int i = 0; i < children.getLength(); i++) {
						Node childNode = children.item(i);
						if (childNode.getNodeType() != Node.ELEMENT_NODE) {
							continue; // Skip the comments and text nodes
						}
						Element element = (Element) childNode;
						if (!element.hasAttribute(StringDecoder.decode("")) || !element.hasAttribute(ATTR_LEVEL)) {
							Logger2.log(30000, this, StringDecoder.decode(""));
						} else {
							RoleEntry re = new RoleEntry() {

								public int getLevel() {
									return level;
								}

								public String getRoleName() {
									return roleName;
								}

								@Override
								public String toString() {
									return roleName + StringDecoder.decode("") + level;
								}
							};
							re.roleName = element.getAttribute(StringDecoder.decode(""));
							re.level = Integer.parseInt(element.getAttribute(ATTR_LEVEL));
							roles.add(re);
						}
					}
				}
			}

			return true;

		} catch (Exception e) {

			Logger2.log(40000, this, e.getMessage() );

			return false;
		}
	}

	public boolean isEncrypted() {
		return encrypted;
	}

	/**
	 * Ensures that when the roles are active each user is mapped to the public
	 * role regardless
	 */
	public void ensurePublicRole() {

		// If users are not managed by roles, do nothing
		if (encrypted == false) {
			return;
		}

		boolean modified = false;
		// Make sure the public role is defined -- if not, add one and set the level to zero
		if (getRoleLevel("public") == -1) {
			modified = true;
			addRole("public", 0);
		}

		// Link each existing user to the public role
		for (int i = 0; i < users.size(); i++) {
			List<RoleEntry> entries = getRolesForUser(users.get(i).name);

			boolean exists = false;
			for (int j = 0; j < entries.size(); j++) {
				if (entries.get(j).roleName.equals(PUBLIC_ROLE)) {
					exists = true;
					break;
				}
			}
			if (!exists) {
				UserRoleLink link = new UserRoleLink();
				link.roleName = PUBLIC_ROLE;
				link.userName = users.get(i).name;
				modified = true;
				userRoleLinks.add(link);
			}
		}

		// In case we modified roles...
		if (modified) {
			save();
		}
	}

	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	public List<String> getUserNamesByLevel(int level) {
		List<String> selected = new ArrayList<String>();
		for (UserRecord user : users) {
			if (user.level == level) {
				selected.add(user.name);
			}
		}
		return selected;
	}

	/**
	 * 
	 * @param request
	 *            Request that initiated this action. Optional. Pass null if not
	 *            applicable.
	 * @param encrypted
	 *            If true, the password is stored encrypted. If false, it is
	 *            stored as given.
	 */
	public UserRecord addUser(HttpServletRequest request, String userName, String password, String allowedIPs, int level, boolean encrypted) {
		UserRecord user = findUser(userName);
		if (user == null) {
			user = new UserRecord() {

				public final String getPassword() {
					if (encrypted) {
						try {
							return FileCipher2.decryptText(password);
						} catch (AppException e) {
							// Fall back when the full form fails
							return FileUtils2.decrypt(password, 32);
						}
					} else {
						return password;
					}
				}

				public final boolean isIpAllowed(String clientIp) {
					return UserManager.isIpAllowed(allowedIp, clientIp);
				}

				public final void setPassword(String password2) {
					if (encrypted) {
						if (System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
							try {
								this.password = FileCipher2.encryptText(password2);
							} catch (AppException e) {
								// Fall back when the full form fails
								this.password = FileUtils2.encrypt(password2, 32);
							}
						} else {
							this.password = FileUtils2.encrypt(password2, 32);
						}
					} else {
						this.password = password2;
					}
				}

				public void resetLastAccess() {
					lastAccess = 1;
				}
			};

			users.add(user);

		}
		user.encrypted = encrypted;
		user.name = userName;
		user.allowedIp = allowedIPs == null ? "" : allowedIPs;
		user.level = level;
		user.setPassword(password);

		if (request != null) {
			notifyListeners(request, RequestEvent.ACTION_ADD, userName);
		}

		return user;
	}

	public int countUsersAtLevel(int level) {
		int count = 0;
		for (int i = 0; i < users.size(); i++) {
			if (users.get(i).level == level) {
				count++;
			}
		}

		return count;
	}

	/**
	 * Renames a user whose name matches exactly. For case-insensitive
	 * renaming, use {@link #renameUser(String, String)}
	 */
	public boolean renameUserExact(String oldName, String newName) {

		for (int i = 0; i < users.size(); i++) {
			UserRecord user = users.get(i);
			if (user.name.equals(oldName)) {
				user.name = newName;
				return true;
			}
		}

		return false;
	}

	private static final String EMPTY = "";

	private static class UserRoleLink {
		private String roleName;
		private String userName;
	}
}
