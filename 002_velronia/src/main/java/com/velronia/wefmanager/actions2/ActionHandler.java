/*
 * Handles configuration requests for the folder and user directory, with checkAccess as the entry
 * point. checkAccess sets a default message and table, copies the room id into the request and
 * session, reads the license level and creates a default entry when no folders exist. It then runs
 * the one handler whose action name matches the action parameter. Handlers read request
 * parameters, change the shared UserDirectory, ServerSettings, UserManager, RecycleBinManager or
 * TwoFactorStore singletons, save them, and end by forwarding or redirecting. forward() passes
 * through finish(false), which always puts the folder list on the request.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.twofactor.TwoFactorEntry;
import com.velronia.twofactor.TwoFactorStore;
import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.FileStats;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.config.UserManager;
import com.velronia.sradef.util.PasswordPolicy;
import com.velronia.wefmanager.cache.CacheFolder;
import com.velronia.wefmanager.cache.FileEntry;
import com.velronia.wefmanager.cache.FolderGrant;
import com.velronia.wefmanager.cache.UserDirectory;
import com.velronia.wefmanager.model.FileView;
import com.velronia.wefmanager.model.LicenseState;
import com.velronia.wefmanager.recycle.RecycleBinEntry;
import com.velronia.wefmanager.recycle.RecycleBinManager;
import com.velronia.wefmanager.recycle.SortMode;
import com.velronia.wefmanager.core.ScanLogger;
import com.velronia.wefmanager.support.SessionManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handles the configuration actions selected by the request's action parameter.
 */
public class ActionHandler extends BasePage {

	/**
	 * Written into request attributes where an option is not marked or a feature is off; for
	 * example, checkAccess uses it when the license level is below 3.
	 */
	private static final String defaultValue = "";

	/**
	 * Folder kind that updateAll leaves untouched when it changes folder paths.
	 */
	public static final byte levelTwo = 2;

	/** Empty text */
	public static final String emptyText = "";

	public static final byte levelOne = 1;

	/**
	 * Minimum license level for loadItems and loadOverview; below it both redirect instead of
	 * listing anything.
	 */
	public static final byte levelThree = 3;

	/** Empty label */
	public static final String emptyLabel = "";

	/** 
	 * Show items present in recycle bin for a given room.
	 */
	private void loadItems(final int subscriptionLvl) {

		// Session key under which the last used id is remembered
		final String sessionKey = unnamed.A.j("");

		// The id comes from the request parameter first, then from the value loadItems last stored
		// in the session under sessionKey.
		String submittedId;

		if ((submittedId = request.getParameter(unnamed.A.j(""))) == null) {
			submittedId = (String) request.getSession().getAttribute(sessionKey);
		}

		// With neither a parameter nor a remembered id, the error message is set and the folder
		// page is shown instead.
		if (submittedId == null) {
			request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
			forward();
			return;
		}

		// The license check comes after the id check, so a missing id gives the error page at any
		// level.
		if (subscriptionLvl < levelThree) {
			forwardOrRedirect(unnamed.A.j(""));
			return;
		}

		// Get all entries belonging to specified room id
		setMessage(unnamed.A.j("") + submittedId + unnamed.A.j(""));
		// Three label/value rows for the page header; encodeURL keeps the session id in the link
		// when the client does not accept cookies.
		final String[][] a = {{"", unnamed.A.j("")}, {unnamed.A.j(""), response.encodeURL(unnamed.A.j(""))},
				{unnamed.A.j(""), unnamed.A.j("")}};
		setTableData(a);

		final RecycleBinManager rbm = RecycleBinManager.getInstance();
		// The sort mode is parsed from its own parameter and then used to order the owner's
		// entries.
		SortMode sortMode = rbm.parseSortMode(request.getParameter(unnamed.A.j("")));

		final List recycleBinEntries = rbm.listEntriesByOwner(sortMode, submittedId);

		// Convert entries to FileView objects for the template
		final List<FileView> list = new ArrayList<FileView>();
		// The raw list is cast entry by entry and wrapped in FileView objects so the template sees
		// a single view type.
		for (final Iterator iterator = recycleBinEntries.iterator(); iterator.hasNext();) {
			RecycleBinEntry entry = (RecycleBinEntry) iterator.next();
			list.add(new FileView(entry));
		}

		request.setAttribute(unnamed.A.j(""), list);
		// The id is remembered only after a successful listing, so a later call without the
		// parameter, such as deleteItem's reload, shows the same owner again.
		request.getSession().setAttribute(sessionKey, submittedId);

		forwardOrRedirect(unnamed.A.j(""));
	}

	/*
	 * Change input/output folders for given group
	 */
	private void updateAll(final int subscriptionLvl) {
		// Without the parameter nothing is changed, but the overview is still loaded.
		String ioLoc = request.getParameter(unnamed.A.j(""));
		if (ioLoc != null) {
			final List<CacheFolder> folders = UserDirectory.getInstance().getFolders();
			for (final Iterator<CacheFolder> iterator = folders.iterator(); iterator.hasNext();) {
				final CacheFolder folder = iterator.next();
				// Folders of kind levelTwo and folders the admin id can access keep their path;
				// every other folder gets the submitted location.
				if (folder.getKind() != levelTwo) {

					// No input/output for Admin
					if (folder.isAccessibleBy(UserDirectory.ADMIN_ID)) {
						continue;
					}
					folder.setFilePath(ioLoc);
				}
			}

			// Saved once after the loop, then applyChanges(false) is called so the new paths take
			// effect.
			UserDirectory.getInstance().save();
			UserDirectory.getInstance().applyChanges(false);
		}

		loadOverview(subscriptionLvl);
	}

	/**
	 * Handle post and get requests.
	 */
	@Override
	public boolean checkAccess() {
		// The result of the parent check is ignored, and this method returns true on every path.
		super.checkAccess();

		// Put an empty message
		setMessage(unnamed.A.j(""));
		// Defaults are set first, so handlers that do not set their own message or table render
		// with these.
		setTableData(
				new String[][] {{"", unnamed.A.j("")}, {unnamed.A.j(""), unnamed.A.j("")}});

		String action = request.getParameter(unnamed.A.j(""));
		String passedRoomId;
		// A submitted room id is stored in both the request and the session; without one, the
		// session's earlier value is copied into the request.
		if ((passedRoomId = request.getParameter(unnamed.A.j(""))) != null) {
			request.setAttribute(unnamed.A.j(""), passedRoomId);
			request.getSession().setAttribute("", passedRoomId);
		} else if (request.getSession().getAttribute("") != null) {
			request.setAttribute(unnamed.A.j(""), request.getSession().getAttribute(""));
		}
		
		// The license level is read once here and passed to the handlers that gate on it.
		final int subscriptionLvl = LicenseState.getInstance().getLicenseLevel();
		request.setAttribute(unnamed.A.j(""), subscriptionLvl >= 3 ? "" : defaultValue);

		// Create default entry if needed
		ensureDefaultEntry();

		// Branches are tested in order and the first match wins; each test checks for null first,
		// so a missing action reaches the final else.
		if (action != null && action.equals(unnamed.A.j(""))) {
			showFlags(subscriptionLvl);
		} else if (action != null && action.equals(unnamed.A.j(""))) {
			saveEntry(subscriptionLvl);
		} else if (action != null && action.equals(unnamed.A.j(""))) {
			listUnassigned();
		} else if (action != null && action.equals(unnamed.A.j(""))) {
			updateItem();
		} else if (action != null && action.equals(unnamed.A.j(""))) {
			clearCache();
		} else if (action != null && action.equals(unnamed.A.j(""))) {
			showDetails();
		} else if (action != null && action.equals(unnamed.A.j(""))) {
			removeSubEntry();
		} else if (action != null && action.equals(unnamed.A.j(""))) {
			countEntries();
		} else if (action != null && action.equals(unnamed.A.j(""))) {
			toggleFlag();
		} else if (action != null && action.equals(unnamed.A.j(""))) {
			buildTokens();
		} else if (action != null && action.equals("")) {
			loadOverview(subscriptionLvl);
		} else if (action != null && action.equals(unnamed.A.j(""))) {
			changeLockout(true);
		} else if (action != null && action.equals(unnamed.A.j(""))) {
			changeLockout(false);
		} else if (action != null && action.equals(unnamed.A.j(""))) {
			setEnabledState(subscriptionLvl);
		} else if (action != null && action.equals(unnamed.A.j(""))) {
			updateAll(subscriptionLvl);
		} else if (action != null && action.equals(unnamed.A.j(""))) {
			updateStatus(subscriptionLvl);
		} else if (action != null && action.equals(unnamed.A.j(""))) {
			refreshItem(subscriptionLvl);
		} else if (action != null && action.equals(unnamed.A.j(""))) {
			deleteFile();
		} else if (action != null && action.equals(unnamed.A.j(""))) {
			loadItems(subscriptionLvl);
		} else if (action != null && action.equals(unnamed.A.j(""))) {
			deleteItem(subscriptionLvl);
		} else if (action != null && action.equals(unnamed.A.j(""))) {
			showSizeSummary();
		} else if (action != null && action.equals(unnamed.A.j(""))) {
			showSize();
		} else if (action != null && action.equals(unnamed.A.j(""))) {
			resetItem();
		} else {
			// An unknown or missing action only shows the folder page through forward().
			forward();
		}


		return true;
	}

	/**
	 * Update home page
	 */
	private void updateStatus(final int subscriptionLvl) {
		// Get submitted data
		final String submittedCheckBox = request.getParameter(unnamed.A.j(""));

		// A missing parameter leaves the settings unchanged, but the overview still loads.
		if (submittedCheckBox != null) {
			try {
				// When updateExisting reports false, the value is added as a new setting with the
				// short 2 before saving.
				if (!ServerSettings.getInstance().updateExisting("", submittedCheckBox)) {
					ServerSettings.getInstance().addSetting("", submittedCheckBox, (short) 2);
				}

				ServerSettings.getInstance().save();

			} catch (CheckedWrapperException e) {
				// A failed update or save is only logged, and the overview is shown anyway.
				PerfLog.logAt(40000, this,
						unnamed.A.j("") + e.getMessage());
			}
		}

		loadOverview(subscriptionLvl);
	}

	/**
	 * Used by saveEntry when callDashboard is set: the folder key is placed on the request for the
	 * target page.
	 */
	private void forwardTo2(final String objectKey) {
		request.setAttribute(unnamed.A.j(""), objectKey);
		forwardOrRedirect(unnamed.A.j(""));
	}


	/**
	 * Save changes to a given room
	 */
	private void saveEntry(final int subscriptionLvl) {

		final String roomId = request.getParameter(unnamed.A.j(""));
		final String origUserId = request.getParameter(unnamed.A.j(""));
		
		String submittedName = request.getParameter(unnamed.A.j(""));
		
		String pwdRaw = request.getParameter("");
		String pwdEnc = request.getParameter(unnamed.A.j(""));
		String inDir = request.getParameter("");

		final boolean hasLocation = request.getParameter(unnamed.A.j("")) != null;
		// Falls back to 0 when the parameter is missing or cannot be parsed.
		final int adminCanSee = FileUtils2.parseInt(request.getParameter(unnamed.A.j("")), 0);
		// A missing or blank input directory is replaced with a fixed value.
		if (inDir == null || inDir.trim().equals("")) {
			inDir = unnamed.A.j("");
		}
		final boolean hasAdminImpersonationRights = request.getParameter(unnamed.A.j("")).equals(unnamed.A.j(""));
		String origFolderName = request.getParameter(unnamed.A.j(""));
		final boolean isAdminEntry = request.getParameter("") != null && request.getParameter("").equals("");

		// Set only in the success branch when all four dashboard conditions hold; it then decides
		// the final navigation.
		boolean callDashboard = false;

		// Check data and only then update
		StringBuffer b = new StringBuffer();

		if (roomId == null) {
			b.append(unnamed.A.j(""));
		}
		if (origUserId == null) {
			b.append(unnamed.A.j(""));
		}
		if (pwdRaw == null) {
			b.append(unnamed.A.j(""));
		}

		// Without a submitted name, the original user id is used both to remove the old account
		// and to look up the folder.
		if (submittedName == null) {
			submittedName = origUserId;
		}
		if (origFolderName == null) {
			origFolderName = "";
		}

		String newUserId = origUserId.trim();

		// The new-entry checks (id value, existing folder, home folder creation, entry limit) are
		// all skipped when hasAdminImpersonationRights is true.
		if (!hasAdminImpersonationRights && newUserId.equalsIgnoreCase("")) {
			b.append(unnamed.A.j(""));
		}

		if (!hasAdminImpersonationRights && UserDirectory.getInstance().findFolder(newUserId) != null) {
			b.append(unnamed.A.j(""));
		}

		// When that setting is non-blank, the submitted encoded password is replaced by the value
		// createHomeFolder returns.
		if (!hasAdminImpersonationRights && ServerSettings.getInstance().getString("").trim().length() > 0) {
			pwdEnc = UserDirectory.getInstance().createHomeFolder(newUserId, true);
			PerfLog.logAt(10000, "", unnamed.A.j(""));
		}

		String reason;
		// The password policy is skipped for the admin id; for anyone else, a rejection reason is
		// wrapped into the error text.
		if (!newUserId.equalsIgnoreCase(UserDirectory.ADMIN_ID) && (reason = new PasswordPolicy().validate(pwdRaw)) != null) {
			b.append(unnamed.A.j("") + reason + unnamed.A.j(""));
		}

		if (!hasAdminImpersonationRights && UserDirectory.getInstance().isLimitReached()) {
			b.append(unnamed.A.j(""))
					.append("")
					.append(unnamed.A.j(""));
		}

		// The account is replaced only when validation passed and this is not the impersonation
		// path: the account under submittedName is removed, then newUserId is added.
		if (b.length() == 0 && !hasAdminImpersonationRights) {

			// The administrator gets a generated password
			if (newUserId.equalsIgnoreCase(UserDirectory.ADMIN_ID)) {
				// For the admin id, the submitted password is discarded and 12 random characters
				// are used instead.
				pwdRaw = FileUtils2.randomString(12);
			}

			UserManager.getInstance().removeUser(submittedName);
			var account = UserManager.getInstance().addUser(newUserId, pwdRaw, "", 1);

			if (ServerSettings.getInstance().isUnset("")) {
				account.applyDefaults();
			}

			UserManager.getInstance().saveConfig();
		}

		// origFolderName was set to the same literal when missing, so a missing parameter gives
		// accepted 1 and any other value gives 0.
		int accepted = origFolderName.equals("") ? 1 : 0;

		// On errors, the collected messages are shown and the directory is not touched.
		if (b.length() > 0) {
			request.setAttribute(unnamed.A.j(""),
					unnamed.A.j("") + b.toString() + unnamed.A.j(""));

		} else {
			CacheFolder cache;
			// Dashboard navigation needs the impersonation flag, an existing folder under
			// submittedName, a non-renewable folder and the admin entry flag.
			if (hasAdminImpersonationRights
					&& (cache = UserDirectory.getInstance().findFolder(submittedName)) != null
					&& !cache.isRenewable()
					&& isAdminEntry) {
				callDashboard = true;
			}

			String branchId;
			// A non-empty branch id selects the addOrUpdate overload that takes it; otherwise the
			// shorter overload is used.
			if ((branchId = request.getParameter(unnamed.A.j(""))) != null && branchId.length() > 0) {
				UserDirectory.getInstance().addOrUpdate(roomId, submittedName, newUserId, pwdRaw, "", branchId, accepted,
						pwdEnc, inDir, isAdminEntry, hasLocation, adminCanSee);
			} else {
				UserDirectory.getInstance().addOrUpdate(roomId, submittedName, newUserId, pwdRaw, "", accepted,
						pwdEnc, inDir, isAdminEntry, hasLocation, adminCanSee);
			}
		}


		// Navigation order: the overview when that parameter matches, then the dashboard,
		// otherwise finish, which redirects to success only when no errors were collected.
		if (request.getParameter(unnamed.A.j("")) != null && request.getParameter(unnamed.A.j("")).equals(unnamed.A.j(""))) {
			loadOverview(subscriptionLvl);
		} else if (callDashboard) {
			forwardTo2(submittedName);
		} else {
			finish(b.length() == 0);
		}

	}


	/**
	 * The entry is looked up by id and removed, then loadItems re-lists the owner using the
	 * request parameter or the id remembered in the session.
	 */
	private void deleteItem(int subscriptionLevel) {
		String submittedId = request.getParameter(unnamed.A.j(""));
		RecycleBinEntry entry = RecycleBinManager.getInstance().findEntry(submittedId);
		RecycleBinManager.getInstance().removeEntry(entry);
		loadItems(subscriptionLevel);
	}

	/**
	 * Enable or disable this room
	 */
	private void setEnabledState(final int subscriptionLvl) {
		// Get submitted data
		final String str = request.getParameter(unnamed.A.j(""));

		// Unlike updateStatus, this checks containsKey first and adds a missing setting with the
		// short 1 instead of 2.
		if (str != null) {
			try {
				if (ServerSettings.getInstance().containsKey("")) {
					ServerSettings.getInstance().updateExisting("", str);
				} else {
					ServerSettings.getInstance().addSetting("", str, (short) 1);
				}
				ServerSettings.getInstance().save();

			} catch (CheckedWrapperException e) {
				PerfLog.logAt(40000, this,
						unnamed.A.j("") + e.getMessage());
			}
		}

		loadOverview(subscriptionLvl);
	}


	/**
	 * Change various flags on given folder.
	 */
	private void updateItem() {

		final String roomId = request.getParameter(unnamed.A.j(""));
		final String localId = request.getParameter(unnamed.A.j(""));

		// Both ids are required; if either is missing, an error message is shown on the folder
		// page.
		if (roomId == null || localId == null) {
			request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
			forward();
			return;
		}

		// The entry is looked up across the directory, not inside a particular folder.
		final FileEntry fileEntry = UserDirectory.getInstance().findEntry(localId, (CacheFolder) null);
		final CacheFolder roomEntry = UserDirectory.getInstance().findFolder(roomId);

		// Each missing lookup is logged separately, then one error message is shown.
		if (fileEntry == null || roomEntry == null) {
			if (fileEntry == null) {
				PerfLog.logAt(20000, this, unnamed.A.j("") + localId);
			}
			if (roomEntry == null) {
				PerfLog.logAt(20000, this, unnamed.A.j("") + roomId);
			}
			request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
			forward();
			return;
		}

		// Each flag is true only when its checkbox parameter is present, since browsers do not
		// submit unchecked boxes.
		final boolean accepted = request.getParameter(unnamed.A.j("")) == null ? false : true;
		final boolean all = request.getParameter("") == null ? false : true;
		final boolean delete = request.getParameter("") == null ? false : true;
		final boolean email = request.getParameter(unnamed.A.j("")) == null ? false : true;
		final boolean ftp = request.getParameter(unnamed.A.j("")) == null ? false : true;
		final boolean forward = request.getParameter(unnamed.A.j("")) == null ? false : true;
		final boolean unzip = request.getParameter(unnamed.A.j("")) == null ? false : true;
		final boolean read = request.getParameter(unnamed.A.j("")) == null ? false : true;

		// All eight flags are applied in one call and saved together.
		roomEntry.applyRule(fileEntry, accepted, all, delete, email, ftp, forward, unzip, read);
		UserDirectory.getInstance().save();

		forward();

	}

	/**
	 * Build download tokens with different expiry times for the given room.
	 */
	private void buildTokens() {
		final String folderName = request.getParameter(unnamed.A.j(""));

		final CacheFolder roomEntry = UserDirectory.getInstance().findFolder(folderName);

		// An unknown folder sends the user to another page and builds no tokens.
		if (roomEntry == null) {
			forwardOrRedirect(unnamed.A.j(""));
			return;
		}
		request.setAttribute(unnamed.A.j(""), roomEntry.getDisplayName());

		// Every token is built from the folder name and the password stored for the user with the
		// same name.
		final String userPwd = UserManager.getInstance().getUserPassword(folderName);

		try {
			// Expiry -1 builds a token without a time limit; the others add milliseconds to now:
			// 86400000 is 1 day, then 2, 3, 7, 14, 21, 30, 90 and 180 days. The larger values need
			// the long suffix because, for example, 2592000000 exceeds the int range.
			String token1 = com.velronia.sradef.actions.LoginHandler.encodeToken(roomEntry.getName(), userPwd, -1L);			// forever
			String token2 = com.velronia.sradef.actions.LoginHandler.encodeToken(roomEntry.getName(), userPwd, System.currentTimeMillis() + 86400000L);	// 1 day
			String token3 = com.velronia.sradef.actions.LoginHandler.encodeToken(roomEntry.getName(), userPwd, System.currentTimeMillis() + 172800000L);
			String token4 = com.velronia.sradef.actions.LoginHandler.encodeToken(roomEntry.getName(), userPwd, System.currentTimeMillis() + 259200000L);
			String token5 = com.velronia.sradef.actions.LoginHandler.encodeToken(roomEntry.getName(), userPwd, System.currentTimeMillis() + 604800000L);
			String token6 = com.velronia.sradef.actions.LoginHandler.encodeToken(roomEntry.getName(), userPwd, System.currentTimeMillis() + 1209600000L);
			String token7 = com.velronia.sradef.actions.LoginHandler.encodeToken(roomEntry.getName(), userPwd, System.currentTimeMillis() + 1814400000L);
			String token8 = com.velronia.sradef.actions.LoginHandler.encodeToken(roomEntry.getName(), userPwd, System.currentTimeMillis() + 2592000000L);
			String token9 = com.velronia.sradef.actions.LoginHandler.encodeToken(roomEntry.getName(), userPwd, System.currentTimeMillis() + 7776000000L);
			String token10 = com.velronia.sradef.actions.LoginHandler.encodeToken(roomEntry.getName(), userPwd, System.currentTimeMillis() + 15552000000L);

			// Each link is the base URL plus a fixed path plus the encoded token.
			String base = SessionManager.getBaseUrl(true) + unnamed.A.j("");

			request.setAttribute(unnamed.A.j(""), base + token1);
			request.setAttribute(unnamed.A.j(""), base + token2);
			request.setAttribute(unnamed.A.j(""), base + token3);
			request.setAttribute(unnamed.A.j(""), base + token4);
			request.setAttribute(unnamed.A.j(""), base + token5);
			request.setAttribute(unnamed.A.j(""), base + token6);
			request.setAttribute(unnamed.A.j(""), base + token7);
			request.setAttribute(unnamed.A.j(""), base + token8);
			request.setAttribute(unnamed.A.j(""), base + token9);
			request.setAttribute(unnamed.A.j(""), base + token10);

			forwardOrRedirect(unnamed.A.j(""));
			
		} catch (ErrorCodeException ece) {
			PerfLog.logAt(40000, this, ece.getMessage());
			forwardOrRedirect(unnamed.A.j(""));
		}
	}

	/**
	 * Remove the given user and its two-factor entry
	 */
	private void clearCache() {
		// Get submitted data
		final String roomId = request.getParameter(unnamed.A.j(""));

		// The two-factor entry is removed and saved only when deleteUser reports that the user was
		// deleted.
		if (UserDirectory.getInstance().deleteUser(roomId, true)) {
			TwoFactorStore.getInstance().removeEntry(roomId);
			TwoFactorStore.getInstance().save();
		}
		forward();
	}

	/**
	 * Load overview
	 */
	private void loadOverview(final int subscriptionLvl) {

		// The message and table are set before the license check, so they are present on both the
		// redirect and the overview.
		setMessage(unnamed.A.j(""));
		setTableData(new String[][] {{"", unnamed.A.j("")}, {unnamed.A.j(""), response.encodeURL(unnamed.A.j(""))},
			{unnamed.A.j(""), unnamed.A.j("")}});

		if (subscriptionLvl < levelThree) {
			forwardOrRedirect(unnamed.A.j(""));
			return;
		}

		// The full folder list is handed to the overview template.
		request.setAttribute("", UserDirectory.getInstance().getFolders());

		if (ServerSettings.getInstance().containsKey("")) {
			request.setAttribute(unnamed.A.j(""), ServerSettings.getInstance().getString(""));
		}

		// Mark the selected behavior option
		if (ServerSettings.getInstance().containsKey("")) {
			if (ServerSettings.getInstance().getLongValue("") == 3L) {
				request.setAttribute(unnamed.A.j(""), defaultValue);
				request.setAttribute(unnamed.A.j(""), emptyText);
				request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));

			} else if (ServerSettings.getInstance().getLongValue("") == 2L) {
				request.setAttribute(unnamed.A.j(""), defaultValue);
				request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
				request.setAttribute(unnamed.A.j(""), emptyLabel);

			} else {
				request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
				request.setAttribute(unnamed.A.j(""), emptyLabel);
				request.setAttribute(unnamed.A.j(""), defaultValue);
			}

		} else {
			request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
			request.setAttribute(unnamed.A.j(""), defaultValue);
			request.setAttribute(unnamed.A.j(""), emptyLabel);
		}

		forwardOrRedirect(unnamed.A.j(""));
	}

	/**
	 * Remove entries and report how many were removed.
	 */
	private void countEntries() {
		int count;
		// The directory is saved only when purgeEntries reports at least one removal; the message
		// then includes that count.
		if ((count = UserDirectory.getInstance().purgeEntries()) > 0) {

			UserDirectory.getInstance().save();
			request.setAttribute(unnamed.A.j(""), unnamed.A.j("") + count + unnamed.A.j(""));
		} else {
			request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
		}
		forward();
	}


	/**
	 * Create default record if there are no entries yet
	 */
	private void ensureDefaultEntry() {
		// Called on every request by checkAccess, so after a call the folder list is never empty
		// when createDefaultEntry adds an entry.
		if (UserDirectory.getInstance().getFolders().size() == 0) {
			UserDirectory.getInstance().createDefaultEntry();
		}
	}

	/** 
	 * Remove subfolder entry
	 */
	private void removeSubEntry() {
		String u = request.getParameter(unnamed.A.j(""));
		String i = request.getParameter(unnamed.A.j(""));
		// A missing folder, a non-numeric index or an out-of-range index all end on the error
		// page.
		try {
			CacheFolder cache = UserDirectory.getInstance().findFolder(u);
			List folders = cache.getEntries();
			// parseInt yields a primitive int, so List.remove(int) removes by position: "2"
			// removes the third grant.
			folders.remove(Integer.parseInt(i));
			UserDirectory.getInstance().save();

			forward();

		} catch (Exception e) {
			forwardToErrorPage();
		}
	}

	/**
	 * After post.
	 * 
	 * @param success Redirect to success page (if true) else reload the original page as-is.
	 */
	private void finish(final boolean success) {

		// Goto success page
		if (success) {
			// On success the method redirects and returns; if the redirect throws, the failure is
			// logged and the method falls through to showing the folder page.
			try {
				response.sendRedirect(unnamed.A.j(""));
				return;
			} catch (IOException e) {
				PerfLog.logAt(40000, this, unnamed.A.j(""));
			}
		}

		// Shared by forward() and the failure path of saveEntry: the folder list is always set
		// before the page is shown.
		request.setAttribute("", UserDirectory.getInstance().getFolders());
		forwardOrRedirect(unnamed.A.j(""));
	}

	/**
	 * Without a day count, show the cleanup page; otherwise stream the old files of all folders
	 * followed by a summary.
	 */
	private void showSize() {
		// A missing or unparsable day count becomes -1, and so does an explicit -1; both show the
		// form instead of the listing.
		final int numDays = FileUtils2.parseInt(request.getParameter(unnamed.A.j("")), -1);

		if (numDays == -1) {
			setMessage(unnamed.A.j(""));
			setTableData(new String[][] {{"", unnamed.A.j("")}, {unnamed.A.j(""), unnamed.A.j("")}});
			// The form is filled with the stored day setting, with 0 when it is absent.
			request.setAttribute(unnamed.A.j(""), (new StringBuilder()).append(ServerSettings.getInstance().getInt("", 0)).toString());
			forwardOrRedirect(unnamed.A.j(""));
			return;
		}


		final List folders = UserDirectory.getInstance().getFolders();

		try {
			// Totals across all folders start at zero files and zero bytes.
			final FileStats fileCount = new FileStats(0, 0L);
			response.setContentType(unnamed.A.j(""));
			// The listing is written straight into the response body, so this path neither
			// forwards nor redirects.
			final OutputStream os = response.getOutputStream();

			for (final Iterator iterator = folders.iterator(); iterator.hasNext();) {
				final CacheFolder cache = (CacheFolder) iterator.next();

				// Each folder writes its files older than numDays to the stream and returns its
				// own counts, which are added to the total.
				final FileStats sizeLocal = cache.exportOldFiles(os, numDays, true, null);
				fileCount.mergeFrom(sizeLocal);
			}

			// write summary
			os.write((new StringBuilder(unnamed.A.j(""))).append(fileCount.getFiles()).append("\r\n").append(unnamed.A.j("")).append(FileUtils2.toKiloBytes(fileCount.getBytes())).append(unnamed.A.j("")).append(FileUtils2.formatBytes(fileCount.getBytes())).append(unnamed.A.j("")).toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			// An I/O failure after output has started is only logged, so the client may receive a
			// partial listing.
			PerfLog.logAt(40000, this, new StringBuilder(unnamed.A.j("")).append(e.getMessage()).toString());
		}
	}

	/**
	 * Toggle yes/no field for specific entry
	 */
	private void toggleFlag() {
		String roomId = request.getParameter(unnamed.A.j(""));
		String i = request.getParameter(unnamed.A.j(""));
		String toggleFld = request.getParameter(unnamed.A.j(""));
		try {
			CacheFolder cache = UserDirectory.getInstance().findFolder(roomId);
			List folders = cache.getEntries();
			// The index parameter selects the grant by position within the folder's entries.
			FolderGrant entry = (FolderGrant) folders.get(Integer.parseInt(i));
			// Exactly one field named by the parameter is inverted; an unknown name inverts
			// nothing, but the directory is still saved and the page shown.
			if (toggleFld.equals("")) {
				entry.setFullControl(!entry.isFullControl());

			} else if (toggleFld.equals(unnamed.A.j(""))) {
				entry.setDeleteAllowed(!entry.isDeleteAllowed());

			} else if (toggleFld.equals(unnamed.A.j(""))) {
				entry.setDownloadAllowed(!entry.isDownloadAllowed());

			} else if (toggleFld.equals(unnamed.A.j(""))) {
				entry.setManageAllowed(!entry.isManageAllowed());

			} else if (toggleFld.equals(unnamed.A.j(""))) {
				entry.setCreateAllowed(!entry.isCreateAllowed());

			} else if (toggleFld.equals(unnamed.A.j(""))) {
				entry.setRenameAllowed(!entry.isRenameAllowed());

			} else if (toggleFld.equals(unnamed.A.j(""))) {
				entry.setUploadAllowed(!entry.isUploadAllowed());

			} else if (toggleFld.equals(unnamed.A.j(""))) {
				entry.setReadAllowed(!entry.isReadAllowed());
			}

			UserDirectory.getInstance().save();

			forward();

		} catch (Exception e) {
			forwardToErrorPage();
		}
	}

	/**
	 * Show all entries that have no grant in the given folder
	 */
	private void listUnassigned() {
		final String ownerId = request.getParameter(unnamed.A.j(""));
		List folders = null;
		CacheFolder folder;

		// When the owner's folder is not found, folders stays null and every enabled, non-deleted
		// entry is listed.
		if ((folder = UserDirectory.getInstance().findFolder(ownerId)) != null) {
			folders = folder.getEntries();
		}

		List files = UserDirectory.getInstance().getEntries();

		boolean shouldSkip;
		final StringBuffer b = new StringBuffer();
		for (int i = 0; i < files.size(); i++) {
			// Deleted and disabled entries are never offered.
			if (((FileEntry) files.get(i)).isDeleted() || !((FileEntry) files.get(i)).isEnabled()) {
				continue;
			}

			shouldSkip = false;
			if (folders != null) {
				// An entry is skipped when any grant's entry id equals its key; grants without an
				// id are ignored.
				for (final Iterator iterator = folders.iterator(); iterator.hasNext();) {
					FolderGrant entry = (FolderGrant) iterator.next();
					String grantedId = entry.getEntryId();
					if (grantedId == null) {
						continue;
					}
					if (grantedId.equals(((FileEntry) files.get(i)).getKey())) {
						shouldSkip = true;
					}
				}

				if (shouldSkip) {
					continue;
				}
			}
			// The key passes through FileUtils2.escape with the double quote as both characters
			// before it is embedded; the display name is appended unchanged.
			b.append(unnamed.A.j("")).append(FileUtils2.escape(((FileEntry) files.get(i)).getKey(), '\"', '\"'))
			.append(unnamed.A.j("")).append(((FileEntry) files.get(i)).getDisplayName()).append(unnamed.A.j(""));
		}

		request.setAttribute(unnamed.A.j(""), b.toString());
		forwardOrRedirect(unnamed.A.j(""));
	}


	/**
	 * Display itemized details
	 */
	private void showDetails() {
		final String str = request.getParameter(unnamed.A.j(""));

		CacheFolder cache;

		// The three name attributes are set only when the folder exists.
		if ((cache = UserDirectory.getInstance().findFolder(str)) != null) {
			request.setAttribute(unnamed.A.j(""), cache.getName());
			request.setAttribute(unnamed.A.j(""), cache.getName());
			request.setAttribute(unnamed.A.j(""), cache.getName());
		}

		// The system property is read with a default and compared ignoring case; the licensed
		// option is offered only outside that mode.
		boolean isProductionMode = System.getProperty("", unnamed.A.j("")).equalsIgnoreCase(unnamed.A.j(""));
		request.setAttribute(unnamed.A.j(""), isProductionMode == false && LicenseState.getInstance().isLicensed() ? unnamed.A.j("") : defaultValue);
		request.setAttribute(unnamed.A.j(""), LicenseState.getInstance().isLicensed() ? unnamed.A.j("") : emptyText);
		request.setAttribute(unnamed.A.j(""), cache.getKind() == 1 ? unnamed.A.j("") : emptyText);
		request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));

		request.setAttribute(unnamed.A.j(""), cache.getDirectory());
		request.setAttribute(unnamed.A.j(""), cache.getDescription());
		// Quota and alias are turned into strings through StringBuilder so the template receives
		// text.
		request.setAttribute(unnamed.A.j(""), new StringBuilder().append(cache.getQuota()).toString());
		request.setAttribute("", cache.getRetentionOverride());
		request.setAttribute("", cache.isRenewable() ? unnamed.A.j("") : emptyText);
		request.setAttribute(unnamed.A.j(""), new StringBuilder().append(cache.getAlias()).toString());

		// published??
		if (cache.isPublished()) {
			request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
		} else {
			request.setAttribute(unnamed.A.j(""), emptyText);
		}

		if (ServerSettings.getInstance().isUnset("")) {
			request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
		}

		forwardOrRedirect(unnamed.A.j(""));
	}

	/**
	 * Show total size being used by all folders put together.
	 */
	private void showSizeSummary() {
		long size;
		// The size attribute is set only for a total above zero; otherwise the default message
		// from checkAccess remains.
		if ((size = UserDirectory.getInstance().getTotalSize()) > 0) {
			request.setAttribute(unnamed.A.j(""), (new StringBuilder(unnamed.A.j(""))).append(FileUtils2.formatBytes(size)).toString());
		}

		forward();
	}

	/**
	 * Reset the given folder
	 */
	private void resetItem() {
		String roomId;
		// A missing id and an unknown folder each set an error message and show the folder page
		// without saving.
		if ((roomId = request.getParameter(unnamed.A.j(""))) == null) {
			request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
			forward();
			return;
		}

		CacheFolder cache;
		if ((cache = UserDirectory.getInstance().findFolder(roomId)) == null) {
			request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
			forward();
			return;
		}

		// The directory is saved only after a successful reset.
		cache.reset();
		UserDirectory.getInstance().save();
		forward();
	}

	/**
	 * Rescan the given folder and reload the overview
	 */
	private void refreshItem(final int subscriptionLvl) {
		String roomId = request.getParameter(unnamed.A.j(""));
		CacheFolder cache;
		// An unknown folder is ignored; the overview is loaded either way.
		if ((cache = UserDirectory.getInstance().findFolder(roomId)) != null) {
			cache.refreshAsync();
		}
		loadOverview(subscriptionLvl);
	}

	/**
	 * Clear the lockout of a two-factor entry, or set it for the configured number of minutes.
	 */
	private void changeLockout(final boolean unlock) {
		String userName = request.getParameter(unnamed.A.j(""));
		TwoFactorEntry entry;
		if ((entry = TwoFactorStore.getInstance().getEntry(userName)) != null) {
			// The lock length in minutes comes from a system property with a default and is parsed
			// on both paths, so an unparsable value throws even when unlocking.
			int minutes = Integer.parseInt(System.getProperty(unnamed.A.j(""), unnamed.A.j("")));
			if (unlock) {
				// An expiry of 0 clears the lockout; otherwise it becomes now plus minutes times
				// 60000, for example 15 minutes adds 900000 ms. The long literal keeps the product
				// from overflowing int.
				entry.setExpiry(0L);
			} else {
				entry.setExpiry(System.currentTimeMillis() + 60000L * minutes);
			}
		}
		forward();
	}

	/**
	 * Same result as a failed finish: the folder list is put on the request and the page is shown.
	 */
	private void forward() {
		finish(false);
	}

	/**
	 * Remove the log file of the given folder
	 */
	private void deleteFile() {
		String roomId;
		// Without a folder id, a message is shown through forwardWithMessage and nothing is
		// scanned.
		if ((roomId = request.getParameter(unnamed.A.j(""))) == null) {
			forwardWithMessage(unnamed.A.j(""), unnamed.A.j(""));
			return;
		}

		CacheFolder cache;
		File file;
		// The scan runs only when the folder exists, ensureDirectory returns a file and that file
		// exists; only then is the confirmation message set.
		if ((cache = UserDirectory.getInstance().findFolder(roomId)) != null && (file = cache.ensureDirectory()) != null
				&& file.exists()) {
			new ScanLogger(true).scanAsync(file, true);
			request.setAttribute(unnamed.A.j(""),
					unnamed.A.j("") + ServerSettings.getInstance().getString("") + unnamed.A.j(""));
		}
		forward();
	}

	/**
	 * Show flags
	 */
	private void showFlags(final int subscriptionLvl) {
		// When the entry limit is reached, a separate page is shown and none of the flag
		// attributes are set.
		if (UserDirectory.getInstance().isLimitReached()) {
			request.setAttribute(unnamed.A.j(""), "");
			forwardOrRedirect(unnamed.A.j(""));
			return;
		}

		// Two system properties are read: the first is compared ignoring case to gate the licensed
		// option, and the second must match exactly to set the extra flag.
		boolean isProductionMode = System.getProperty("", unnamed.A.j("")).equalsIgnoreCase(unnamed.A.j(""));
		boolean equals = System.getProperty("", unnamed.A.j("")).equals(unnamed.A.j(""));
		request.setAttribute(unnamed.A.j(""), "");
		request.setAttribute(unnamed.A.j(""),
				!isProductionMode && LicenseState.getInstance().isLicensed() ? unnamed.A.j("") : "");
		request.setAttribute(unnamed.A.j(""),
				LicenseState.getInstance().isLicensed() ? unnamed.A.j("") : "");
		if (equals) {
			request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
		} else {
			request.setAttribute(unnamed.A.j(""), "");
		}
		if (ServerSettings.getInstance().isUnset("")) {
			request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
		}
		forwardOrRedirect(unnamed.A.j(""));
	}

}
