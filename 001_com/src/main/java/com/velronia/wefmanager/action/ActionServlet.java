/*
 * An administration page that manages archive folders, user accounts, two-factor lockouts,
 * recycle-bin entries and access settings. service reads an action request parameter and passes
 * control to one private handler, which reads more parameters, changes the ArchiveRegistry,
 * UserManager, TwoFactorStore, RecycleBin or Settings singletons, saves what it changed, and then
 * renders a page. Before the handler runs, service keeps a page title in the request and the
 * session, reads the license level, and creates default registry entries if none exist. Most
 * handlers end in refresh, which forwards to the folder list, or in showOverview, which renders
 * the overview only for admin-level callers. exportEntries differs: it writes its result straight
 * to the response stream instead of forwarding.
 */
package com.velronia.wefmanager.action;

import com.velronia.sradef.cache.PasswordPolicy;
import com.velronia.sradef.model.Settings;
import com.velronia.sradef.console.UserRecord;
import com.velronia.sradef.model.UserManager;
import com.velronia.errors.AppException;
import com.velronia.errors.ConfigException;
import com.velronia.twofactor.TwoFactorEntry;
import com.velronia.twofactor.TwoFactorStore;
import com.velronia.util.UsageRecord;
import com.velronia.wefmanager.support.SessionManager;
import com.velronia.wefmanager.core.ScanLogger;
import com.velronia.wefmanager.recyclebin.RecycleBin;
import com.velronia.wefmanager.recyclebin.RecycleBinItem;
import com.velronia.wefmanager.listing.FileRow;
import com.velronia.wefmanager.listing.LicenseState;
import com.velronia.wefmanager.cache.ArchiveFolder;
import com.velronia.wefmanager.cache.ArchiveRegistry;
import com.velronia.wefmanager.cache.CacheItem;
import com.velronia.wefmanager.cache.UserFlags;
import com.velronia.core.log.Logger2;
import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The class declares only static constants, so handlers keep no state between calls; everything
 * they use comes from request parameters, session attributes and the shared singletons.
 */
public class ActionServlet extends BasePage{

	private static final String				BLANK						= "";
	public static final String 				SEPARATOR 					= "";
 
	/**
	 * These levels are compared with LicenseState.getLevel() in service, showOverview and listAll,
	 * where a level of at least LEVEL_ADMIN unlocks the admin pages, and LEVEL_GUEST is also
	 * compared with folder priorities in removeAllEntries.
	 */
	public static final byte 				LEVEL_ADMIN 				= 3;
	public static final byte 				LEVEL_USER 					= 1;
	public static final byte 				LEVEL_GUEST 				= 2;
	public static final String 				DEFAULT_VALUE 				= "";
	
	/**
	 * Looks up the folder named by a request parameter and copies its directory, name,
	 * description, timestamp, id, size spec, age limit and flags into request attributes for the
	 * detail page.
	 */
	private void showAccountInfo() {
		
		String username = request.getParameter(unnamed.L.m(""));
		ArchiveFolder aFolder = ArchiveRegistry.getInstance().findFolder(username);
		if ( aFolder != null) {
			request.setAttribute(unnamed.L.m(""), aFolder.getDirectory());
			request.setAttribute(unnamed.L.m(""), aFolder.getName());
			request.setAttribute(unnamed.L.m(""), aFolder.getName());
		}
		// The property is read with a default and compared case-insensitively; on the next line
		// the attribute gets text only when the license is pro and this comparison fails.
		boolean propertyMatches = System.getProperty("", unnamed.L.m("")).equalsIgnoreCase(unnamed.L.m(""));
		request.setAttribute(unnamed.L.m(""), !propertyMatches && LicenseState.getInstance().isPro()?unnamed.L.m(""): "");
		request.setAttribute(unnamed.L.m(""), LicenseState.getInstance().isPro()?unnamed.L.m(""): "");
		request.setAttribute(unnamed.L.m(""), aFolder.getPriority() == 1? unnamed.L.m(""): "");
		request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
		request.setAttribute(unnamed.L.m(""), aFolder.getDescription());
		request.setAttribute(unnamed.L.m(""), aFolder.getTimestamp());
		// Numeric values such as the application id and the maximum age are turned into strings so
		// the page receives text attributes.
		request.setAttribute(unnamed.L.m(""), new StringBuilder().append(aFolder.getApplicationId()).toString());
		request.setAttribute("", aFolder.getRawSizeSpec());
		request.setAttribute("", aFolder.isStandalone()? unnamed.L.m(""): "");
		request.setAttribute(unnamed.L.m(""), new StringBuilder().append(aFolder.getMaxAgeDays()).toString());
		if ( aFolder.isRemote())	request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
		else				request.setAttribute(unnamed.L.m(""), "");
		if ( com.velronia.sradef.model.Settings.getInstance().isEnabled(""))
											request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
		forwardTo(unnamed.L.m(""));
	}
	/**
	 * Puts the given name into the request so the message page can show it; saveEntry uses this
	 * when its forward flag is set.
	 */
	private void showMessage(String username) {
		request.setAttribute(unnamed.L.m(""), username);
		forwardTo(unnamed.L.m(""));			
	}
	/**
	 * Removes one entry from a folder's entry list by position. parseInt yields an int, so
	 * List.remove(int) removes by index, not by value.
	 */
	private void removeItem() {
		String username = request.getParameter(unnamed.L.m(""));
		String i = request.getParameter(unnamed.L.m(""));
		// A missing folder, a non-numeric index or an out-of-range index throws before save, so
		// the registry is left unsaved and the error page is shown.
		try {
			ArchiveFolder f = ArchiveRegistry.getInstance().findFolder(username);
			f.getEntries().remove(Integer.parseInt(i));
			ArchiveRegistry.getInstance().save();
			refresh();
		}
		catch ( Exception withDefinitelyBadIndices) { showError(); }
	}
	/**
	 * Starts the found folder's refresh thread without waiting for it, then shows the overview
	 * whether or not the folder was found.
	 */
	private void clearRecord( int status ) {
		String username = request.getParameter(unnamed.L.m(""));
		ArchiveFolder aFolder = ArchiveRegistry.getInstance().findFolder(username);
		if ( aFolder != null) aFolder.startRefreshThread();
		showOverview(status);
	}

	/**
	 * With true the two-factor entry's expiry is set to 0; with false it is set to now plus the
	 * configured number of minutes. An account with no entry changes nothing but still refreshes.
	 */
	private void setLockout(boolean status) {
		String account = request.getParameter(unnamed.L.m(""));
		TwoFactorEntry item = TwoFactorStore.getInstance().getEntry(account);
		if ( item != null) {
			// The duration comes from a system property in minutes, and a non-numeric value makes
			// parseInt throw out of this method. Multiplying by 60l turns the product into a long,
			// so 30 minutes gives 30 × 60 × 1000 = 1,800,000 ms without int overflow.
			int lockoutDuration = Integer.parseInt(System.getProperty(unnamed.L.m(""), unnamed.L.m("")));
			if ( status)	item.setExpiry(0l); 
			else		item.setExpiry(System.currentTimeMillis() + lockoutDuration * 60l * 1000l);
		}
		refresh();
	}

	/**
	 * Always forwards to the folder list and never redirects, so request attributes set by the
	 * caller, such as messages, reach the page.
	 */
	private void refresh() {
		forwardOrRedirect(false);
	}

	/**
	 * Generates URLs with expiry */
	private void generateExpiringLinks() {	
		// An unknown folder shows a message and returns before any token is built.
		String username = request.getParameter(unnamed.L.m(""));
		ArchiveFolder aFolder = ArchiveRegistry.getInstance().findFolder(username);
		if ( aFolder == null) {
			display(unnamed.L.m(""));
			return;
		}
		
		// For selected account, create a number of expiring links, pick a proper password and forward on to JSP for display 
		request.setAttribute(unnamed.L.m(""),  aFolder.getAlias());
		
		// The password is looked up by the request's username, while every token is built from the
		// folder's name.
		String password =  UserManager.getInstance().getPassword(username);
		try {
			// The first token gets -1 instead of a timestamp. The rest get now plus 1, 2, 3, 7,
			// 14, 21, 30, 90 or 180 days.
			String link1 = com.velronia.sradef.actions.LoginHandler.encodeToken(aFolder.getName(), password, -1);

			// A day is 1000 × 60 × 60 × 24 = 86,400,000 ms. 180 days is 15,552,000,000 ms, which
			// is too large for an int, so the long literal 1000l is needed.
			String link2 = com.velronia.sradef.actions.LoginHandler.encodeToken(aFolder.getName(), password, System.currentTimeMillis() + 1000l * 60 * 60 * 24 * 1);
			String link3 = com.velronia.sradef.actions.LoginHandler.encodeToken(aFolder.getName(), password, System.currentTimeMillis() + 1000l * 60 * 60 * 24 * 2);
			String link4 = com.velronia.sradef.actions.LoginHandler.encodeToken(aFolder.getName(), password, System.currentTimeMillis() + 1000l * 60 * 60 * 24 * 3);
			
			String link5 = com.velronia.sradef.actions.LoginHandler.encodeToken(aFolder.getName(), password, System.currentTimeMillis() + 1000l * 60 * 60 * 24 * 7);
			String link6 = com.velronia.sradef.actions.LoginHandler.encodeToken(aFolder.getName(), password, System.currentTimeMillis() + 1000l * 60 * 60 * 24 * 14);
			String link7 = com.velronia.sradef.actions.LoginHandler.encodeToken(aFolder.getName(), password, System.currentTimeMillis() + 1000l * 60 * 60 * 24 * 21);

			String link8  = com.velronia.sradef.actions.LoginHandler.encodeToken(aFolder.getName(), password, System.currentTimeMillis() + 1000l * 60 * 60 * 24 * 30);
			String link9  = com.velronia.sradef.actions.LoginHandler.encodeToken(aFolder.getName(), password, System.currentTimeMillis() + 1000l * 60 * 60 * 24 * 90);
			String link10 = com.velronia.sradef.actions.LoginHandler.encodeToken(aFolder.getName(), password, System.currentTimeMillis() + 1000l * 60 * 60 * 24 * 180);
			
			// Each link is the base URL from SessionManager plus a fixed path plus the token, and
			// each link goes into its own request attribute.
			String protocol = SessionManager.getBaseUrl(true);
			String base = protocol + unnamed.L.m("");
			request.setAttribute(unnamed.L.m(""), base + link1);
			request.setAttribute(unnamed.L.m(""), base + link2);
			request.setAttribute(unnamed.L.m(""), base + link3);
			request.setAttribute(unnamed.L.m(""), base + link4);
			
			request.setAttribute(unnamed.L.m(""), base + link5);
			request.setAttribute(unnamed.L.m(""), base + link6);
			request.setAttribute(unnamed.L.m(""), base + link7);
			
			request.setAttribute(unnamed.L.m(""), base + link8);
			request.setAttribute(unnamed.L.m(""), base + link9);
			request.setAttribute(unnamed.L.m(""), base + link10);
			
		}
		catch ( AppException ae) {
			// An AppException from any single encodeToken call stops the whole method. It logs at
			// level 40000 and shows a message instead of the links page.
			Logger2.log(40000, this, ae.getMessage());
			display(unnamed.L.m(""));
			return;
		}
		forwardTo(unnamed.L.m(""));
	}

	/**
	 * Updates settings of the specified folder
	 */
	private void saveSettings(){
		// Both the folder name and the item key must be present, or an error message is set and
		// the list is refreshed without changes.
		String username = request.getParameter(unnamed.L.m(""));
		String key = request.getParameter(unnamed.L.m(""));
	
		if ( key == null || username == null) {
			request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
			refresh();
			return;
		}
		// The item is searched without a folder (null), and the folder is searched separately.
		// Each one that is missing is logged at level 20000 before the shared error path.
		CacheItem cacheItem =  ArchiveRegistry.getInstance().findItem(key, (ArchiveFolder) null);
		ArchiveFolder archiveFolder =  ArchiveRegistry.getInstance().findFolder(username);
		if ( cacheItem == null || archiveFolder == null) {
			if ( cacheItem == null)	Logger2.log(20000, this,      unnamed.L.m("")+ key);
			if ( archiveFolder == null)	Logger2.log(20000, this,      unnamed.L.m("")+ username);
			request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
			refresh();
			return;
		}
		
		// Each permission is true whenever its parameter is present, whatever its value. HTML
		// forms send checked checkboxes only, so an unchecked box comes out false.
		boolean bUploadS = request.getParameter(unnamed.L.m("")) != null? true: false;
		boolean bUploadF = request.getParameter("") != null? true: false;
		boolean bOvrWrt  = request.getParameter("") != null? true: false;
		boolean bDnldSrv = request.getParameter(unnamed.L.m("")) != null? true: false;
		boolean bMkDir   = request.getParameter(unnamed.L.m("")) != null? true: false;
		boolean bRmDir   = request.getParameter(unnamed.L.m("")) != null? true: false;
		boolean bRename  = request.getParameter(unnamed.L.m("")) != null? true: false;
		boolean canResume= request.getParameter(unnamed.L.m("")) != null? true: false;

		// The nine values go to applyPolicy in a fixed order that must match its parameter list.
		// The registry is saved only after the policy is applied.
		archiveFolder.applyPolicy(
				cacheItem, bUploadS, bUploadF, bOvrWrt, 
				bDnldSrv, bMkDir, bRmDir, bRename, canResume);
		ArchiveRegistry.getInstance().save();
		
		refresh();
	}
	private void reportCount() {
		String s;
		// updateEntries returns how many entries it changed. The registry is saved and the count
		// reported only when that number is above zero; for 0 a fixed message is shown and nothing
		// is saved.
		int count = ArchiveRegistry.getInstance().updateEntries();
		if ( count > 0 ) {
			ArchiveRegistry.getInstance().save();
			s = unnamed.L.m("") + count + unnamed.L.m(""); 
		}
		else s = unnamed.L.m("");
		
		request.setAttribute(unnamed.L.m(""), s);
		refresh();
	}
	/**
	 * On success it redirects the browser. If sendRedirect throws an IOException, it logs the
	 * error and falls through to the forward below, so a page is still rendered.
	 */
	private void forwardOrRedirect(boolean isSuccess) {
		if ( isSuccess) {
			try { 
				response.sendRedirect(unnamed.L.m(""));
				return;
			} 
			catch (IOException e) {
				Logger2.log(40000, this, unnamed.L.m(""));
			} 
		}
		// The forward path places the full folder list in the request for the list page.
		request.setAttribute("", ArchiveRegistry.getInstance().getFolders());
		forwardTo(unnamed.L.m(""));	
	}
	/**
	 * This handler writes no file content. When the named folder exists and its directory exists
	 * on disk, it starts an asynchronous scan of that directory and sets a message built from a
	 * setting, then refreshes.
	 */
	private void downloadFile() {
		String i = null;
		// A missing folder parameter shows a message through the two-argument showMessage and
		// returns without refreshing.
		if ( (i = request.getParameter(unnamed.L.m(""))) == null) {
			showMessage(unnamed.L.m(""), unnamed.L.m(""));
			return;			
		}
		ArchiveFolder folder = null;
		File file = null;
		// The && chain assigns folder and file step by step, so a missing folder or directory
		// skips the scan and the method just refreshes.
		if ( (folder = ArchiveRegistry.getInstance().findFolder(i)) != null  && 
			 (file = folder.getDirectory()) != null &&
			 file.exists()) {
			
			ScanLogger activityLogger = new ScanLogger(true);
			activityLogger.scanAsync(file, true);
			request.setAttribute(unnamed.L.m(""), unnamed.L.m("") + Settings.getInstance().getString("") + unnamed.L.m(""));

		}
		refresh();
	}
	private void deleteRecycleBinEntry(int status) {
		// The recycle-bin entry is looked up by the raw index string and removed, and the bin
		// listing is then shown again for the owner in the request or session.
		String index = request.getParameter(unnamed.L.m(""));
		RecycleBinItem rbItem = RecycleBin.getInstance().getEntry(index);
		RecycleBin.getInstance().removeEntry(rbItem);
		listAll(status);
	}
	/**
	 * Without the parameter nothing changes. With it, the value becomes the size spec of every
	 * folder whose priority is not LEVEL_GUEST and that does not carry the default alias. The
	 * registry is then saved and persisted, and both paths end in the overview.
	 */
	private void removeAllEntries( int status) {
		String owner = null;		
		if ( (owner = request.getParameter(unnamed.L.m(""))) == null) {
			;// do nothing
		}
		else {
			List uList = ArchiveRegistry.getInstance().getFolders();
			ArchiveFolder entry = null;

			for  ( Iterator it = uList.iterator(); it.hasNext();)  {
				entry = (ArchiveFolder) it.next();
				if ( entry.getPriority() != LEVEL_GUEST && !entry.hasAlias(ArchiveRegistry.DEFAULT_ALIAS))
					entry.setSizeSpec(owner);
			}
			ArchiveRegistry.getInstance().save();
			ArchiveRegistry.getInstance().persist(false);
		};

		showOverview(status);
	}
	@Override
	public boolean service() {
		// The base class's service runs first, before the title, breadcrumbs and request
		// attributes are set.
		super.service();

		setTitle(unnamed.L.m(""));
		setBreadcrumbs(new String[][] 
		      { { "", unnamed.L.m("")}, 
	    		{ unnamed.L.m(""), unnamed.L.m("") }
	      });
		
		String action = request.getParameter(unnamed.L.m(""));		
		String title = null;
		// A title parameter is stored in both the request and the session. Later requests without
		// one reuse the session value, so the title stays until a new one is sent.
		if ( (title = request.getParameter(unnamed.L.m(""))) != null) {
			request.setAttribute(unnamed.L.m(""), title);
			request.getSession().setAttribute("", title);
		}
		else 	if ( request.getSession().getAttribute("") != null) {
			request.setAttribute(unnamed.L.m(""), request.getSession().getAttribute(""));
		}
		
		// The license level is read once and passed to the handlers that gate on LEVEL_ADMIN.
		int status = LicenseState.getInstance().getLevel();
		request.setAttribute(unnamed.L.m(""), status >= LEVEL_ADMIN? "": "");

		// Create default entries if none exist yet
		ensureInitialized();
		
		// Carry on action indicated by specified parameter.
		if 		( action != null && action.equals(unnamed.L.m("")))	showSettings(status);
		else if ( action != null && action.equals(unnamed.L.m("")))		saveEntry(status);
		else if ( action != null && action.equals(unnamed.L.m("")))	listAvailable();
		else if ( action != null && action.equals(unnamed.L.m("")))				saveSettings();
		else if ( action != null && action.equals(unnamed.L.m("")))
		{
			deleteAccount();
		}
		else if ( action != null && action.equals(unnamed.L.m("")))			showAccountInfo();
		else if ( action != null && action.equals(unnamed.L.m("")))					removeItem();
		else if ( action != null && action.equals(unnamed.L.m("")))				reportCount();
		else if ( action != null && action.equals(unnamed.L.m("")))					toggleFlag();
		else if ( action != null && action.equals(unnamed.L.m("")))				generateExpiringLinks();
		else if ( action != null && action.equals(""))				showOverview(status);
		else if ( action != null && action.equals(unnamed.L.m("")))						setLockout(true);
		else if ( action != null && action.equals(unnamed.L.m("")))				setLockout(false);
		else if ( action != null && action.equals(unnamed.L.m("")))					setAllowStatus(status);
		else if ( action != null && action.equals(unnamed.L.m("")))					removeAllEntries(status);
		else if ( action != null && action.equals(unnamed.L.m("")))					setBlocked(status);
		else if ( action != null && action.equals(unnamed.L.m("")))				clearRecord(status);
		else if ( action != null && action.equals(unnamed.L.m("")))					downloadFile();
		else if ( action != null && action.equals(unnamed.L.m("")))				listAll(status);
		else if ( action != null && action.equals(unnamed.L.m("")))					deleteRecycleBinEntry(status);
		else if ( action != null && action.equals(unnamed.L.m("")))					showQuota();		
		else if ( action != null && action.equals(unnamed.L.m("")))						exportEntries();		
		else if ( action != null && action.equals(unnamed.L.m("")))					resetEntry();
		else 																	refresh();
		// service returns true in every path, including when a handler has shown an error page.
		return true;
	}

	/**
	 * A null parameter changes nothing. Otherwise the value is written into an existing setting or
	 * added as a new one with type 1, then saved; a ConfigException is only logged. The overview
	 * is shown in every case.
	 */
	private void setAllowStatus(int status) {
		String ip = request.getParameter(unnamed.L.m(""));
		if ( ip == null) {
			;
		}
		else {
		
			Settings sets = com.velronia.sradef.model.Settings.getInstance();
			
			try {
				if ( sets.hasParameter(""))
					 sets.setValue(	   "", ip);
				else sets.addParameter("", ip, (short) 1);
				sets.saveSettings();
			}
			catch ( ConfigException ce) {
				Logger2.log(40000, this, unnamed.L.m("") + ce.getMessage());
			}
		}

		showOverview(status);
	}
	/**
	 * The owner comes from the request or, failing that, the session. With no owner, an error
	 * message is shown and the list is refreshed; callers below LEVEL_ADMIN are forwarded to
	 * another page.
	 */
	private void listAll(int status) {
		final String SESSION_NAME = unnamed.L.m("");
		String owner = null;

		if ( (owner = request.getParameter(unnamed.L.m(""))) == null) owner = (String) request.getSession().getAttribute(SESSION_NAME) ;
		if ( owner == null) {
			request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
			refresh();
		}
		else if ( status < LEVEL_ADMIN)  	forwardTo(unnamed.L.m(""));
		else {
			// Admin view: the title includes the owner, and the breadcrumb URL goes through
			// encodeURL so session tracking is kept.
			setTitle(unnamed.L.m("") + owner + unnamed.L.m(""));
			setBreadcrumbs(new String[][] 
			      { { "", unnamed.L.m("")}, 
			    		{ unnamed.L.m(""), response.encodeURL(unnamed.L.m(""))},
			    		{ unnamed.L.m(""), unnamed.L.m("") }
			      });
			
			String sortBy = request.getParameter(unnamed.L.m(""));

			// The sort parameter is turned into a sort order by the recycle bin, and each item for
			// the owner is wrapped in a FileRow for the page.
			List uList = RecycleBin.getInstance().listByUser(RecycleBin.getInstance().toSortOrder(sortBy), owner);
			List current = new ArrayList();
			
			for ( Iterator it = uList.iterator(); it.hasNext();) {
				current.add(new FileRow( (RecycleBinItem) it.next()));
			}
			
			request.setAttribute(unnamed.L.m(""), current);
			// The owner is saved in the session, so deleteRecycleBinEntry and later sort requests
			// can list the same owner without the parameter.
			request.getSession().setAttribute(SESSION_NAME, owner);
			forwardTo(unnamed.L.m(""));

		}
	}
	private void showQuota() {
		long value = 0;
		// A message with the formatted total size is set only when the total is above zero;
		// otherwise the list refreshes without it.
		if ( (value =ArchiveRegistry.getInstance().getTotalSize()) > 0 )
			request.setAttribute(unnamed.L.m(""), unnamed.L.m("") + FileUtils2.getSystemFormat(value));
		refresh();
	}
	/**
	 * Flips one boolean flag of the entry at the given index, choosing the flag by the 'which'
	 * parameter, then saves and refreshes. A value that matches no branch flips nothing but still
	 * saves.
	 */
	private void toggleFlag() {
		String username = request.getParameter(unnamed.L.m(""));
		String i = request.getParameter(unnamed.L.m(""));
		String which = request.getParameter(unnamed.L.m(""));
		// A missing folder, a null 'which', a bad index or an entry that is not a UserFlags
		// throws, and showError runs instead of the save.
		try {
			ArchiveFolder f = ArchiveRegistry.getInstance().findFolder(username);
			UserFlags flags =  (UserFlags) f.getEntries().get(Integer.parseInt(i));
			
			if ( which.equals(""))		 	flags.setEnabled( 	!flags.isEnabled());		
			else if ( which.equals(unnamed.L.m("")))	flags.setAdmin( 	!flags.isAdmin());		
			else if ( which.equals(unnamed.L.m("")))flags.setActive(	!flags.isActive());				
			else if ( which.equals(unnamed.L.m("")))	flags.setDelete( !flags.isDelete());
			else if ( which.equals(unnamed.L.m("")))			flags.setRead( !flags.isRead());

			else if ( which.equals(unnamed.L.m("")))		flags.setManage( 		!flags.isManage());		
			else if ( which.equals(unnamed.L.m("")))flags.setWrite( 	!flags.isWrite());		
			else if ( which.equals(unnamed.L.m("")))	flags.setAudit(	!flags.isAudit());				
			ArchiveRegistry.getInstance().save();
			refresh();
		}
		catch ( Exception withDefinitelyBadIndices) {
			showError();
		}
}
	private void showSettings(int status) {
		
		// This page should only be accessed if the system is NOT properly setup
		if ( ArchiveRegistry.getInstance().isLimitReached()) {
			request.setAttribute(unnamed.L.m(""), "");
			forwardTo(unnamed.L.m(""));
			return;			
		}

		// Two checks on system properties: one case-insensitive, used with the pro license, and
		// one exact, which decides whether its attribute gets text or an empty string.
		boolean propertyMatches = System.getProperty("", unnamed.L.m("")).equalsIgnoreCase(unnamed.L.m(""));
		boolean propertyEquals = System.getProperty("", unnamed.L.m("")).equals(unnamed.L.m(""));

		// Prepare parameters for JSP engine
		request.setAttribute(unnamed.L.m(""), "");
		request.setAttribute(unnamed.L.m(""), !propertyMatches && LicenseState.getInstance().isPro()?unnamed.L.m(""): "");
		request.setAttribute(unnamed.L.m(""), LicenseState.getInstance().isPro()?unnamed.L.m(""): "");
		if ( propertyEquals) request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
		else request.setAttribute(unnamed.L.m(""), "");
		
		if ( Settings.getInstance().isEnabled(""))
							request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));

		forwardTo(unnamed.L.m(""));
	}

	/**
	 * Unlike setAllowStatus, this tries setValue first and adds the parameter with type 2 only
	 * when setValue returns false. It then saves, logs any ConfigException, and always shows the
	 * overview.
	 */
	private void setBlocked(int status) {
		
		String ip = request.getParameter(unnamed.L.m(""));
		if ( ip == null) {
			;
		}
		else {
		
			Settings sets = com.velronia.sradef.model.Settings.getInstance(); 
			try {
				if ( !sets.setValue("", ip)) {
					sets.addParameter("", ip, (short) 2);
				}
				sets.saveSettings();
			}
			catch ( ConfigException ce) {
				Logger2.log(40000, this, unnamed.L.m("") + ce.getMessage() );
			}
		}
		showOverview(status);
	}
	/**
	 * Validates the edit form for an account, records errors in one buffer, updates the user and
	 * registry only when the buffer is empty, and then picks one of three follow-up pages.
	 */
	private void saveEntry(int status) {
		// Extract parameters;
		String i = request.getParameter(unnamed.L.m(""));
		String alias = request.getParameter(unnamed.L.m(""));
		String originalAlias = request.getParameter(unnamed.L.m(""));
		String password = request.getParameter("");
		
		String quota= request.getParameter(unnamed.L.m(""));
		
		String email = request.getParameter("");
		boolean remoteFolder = request.getParameter(unnamed.L.m("")) != null;
		
		int expDays = FileUtils2.toInt(request.getParameter(unnamed.L.m("")), 0);
		if ( email == null || email.trim().equals(BLANK)) email = unnamed.L.m("");
		
		boolean isNew = request.getParameter(unnamed.L.m("")).equals(unnamed.L.m(""));
		
		String hostContraint = request.getParameter(unnamed.L.m(""));
		
		boolean dyna = request.getParameter("") != null && request.getParameter("").equals("");

		// Verify all input parameters exist. Install error messages if any of them is missing
		int forward = 0; // To forward or not to forward, that is the question
		StringBuffer errorMessage = new StringBuffer();
		// Missing index, alias or password each add their own text to the buffer. A missing
		// original alias falls back to the new alias, so an edit with no original alias leaves the
		// name unchanged.
		if ( i == null ) errorMessage.append(unnamed.L.m(""));
		if ( alias == null) 		errorMessage.append(unnamed.L.m(""));
		if ( password == null) 		errorMessage.append(unnamed.L.m(""));
		if ( originalAlias == null) originalAlias = alias;
		if ( hostContraint == null) hostContraint = BLANK;
		
		alias = alias.trim();
		
		//
		// VERIFY PARAMETERS
		//
		if ( !isNew && alias.equalsIgnoreCase("")) 
			errorMessage.append(unnamed.L.m(""));	
		// The empty-alias, duplicate-alias, home-folder and limit checks run only when isNew is
		// false.
		if ( !isNew && ArchiveRegistry.getInstance().findFolder(alias)!= null)
								errorMessage.append(unnamed.L.m(""));	
								
		// When this setting is non-empty, the quota from the form is replaced by the path that
		// createHomeFolder returns, and the new value is logged.
		if ( !isNew &&  com.velronia.sradef.model.Settings.getInstance().getString("").trim().length() > 0) {
			quota=ArchiveRegistry.getInstance().createHomeFolder(alias, true);
			Logger2.log(10000, "", unnamed.L.m("") + quota);
		}
		
		// Make sure password is okay
		if (!alias.equalsIgnoreCase(ArchiveRegistry.DEFAULT_ALIAS)) {
			String passwordPolicyMessage = (new PasswordPolicy()).validatePassword(password);
			if ( passwordPolicyMessage != null) {
				errorMessage.append(unnamed.L.m("") + passwordPolicyMessage + unnamed.L.m(""));	
			}
		}
		
		if ( !isNew && ArchiveRegistry.getInstance().isLimitReached()) {
			errorMessage.append(unnamed.L.m("")).append("").append(unnamed.L.m(""));	
		}
		
		// If everything checks out, proceed.
		if	( errorMessage.length() == 0 && !isNew )  {
			// Create a new record and store it in User Manager
			if ( alias.equalsIgnoreCase(ArchiveRegistry.DEFAULT_ALIAS))	password = FileUtils2.randomString(12);
			// The user is removed under the original alias before being added under the new one,
			// so a rename leaves one record and not two.
			UserManager.getInstance().removeUser(originalAlias);
			UserRecord uInfo = UserManager.getInstance().addUser(alias, password, "", 1);
			if ( com.velronia.sradef.model.Settings.getInstance().isEnabled("")) uInfo.resetLastAccess();
			UserManager.getInstance().save();
		}
		
		// An empty host constraint gives 1 and any other value gives 0. A missing parameter was
		// already set to blank above, so it also gives 1.
		int emptyHost = hostContraint.equals("") ? 1 : 0;
		
		//
		// DISPLAY ERROR
		//
		if ( errorMessage.length() > 0) {	// Anything is flagged. 
			// All collected errors go into one message attribute, wrapped in fixed text, and no
			// registry change is made.
			request.setAttribute(unnamed.L.m(""), unnamed.L.m("")
						+ errorMessage.toString() + unnamed.L.m(""));	
		}
		//
		// NOW PROCEED, IF NO ERROR FOUND
		// 
		else {
			ArchiveFolder uItem;
			if ( isNew) {
				
				uItem = ArchiveRegistry.getInstance().findFolder(originalAlias);
				if (  uItem != null && !uItem.isStandalone() && dyna) {
					forward = 1;
				}
			}
			String attach_files_to_email = request.getParameter(unnamed.L.m(""));
			
			// A non-empty attachment parameter picks the addOrUpdate overload that takes it;
			// otherwise the overload without it is used, with the other arguments the same.
			if ( attach_files_to_email != null && attach_files_to_email.length() > 0) {
				ArchiveRegistry.getInstance().addOrUpdate(i, 
						originalAlias, alias, password, "", attach_files_to_email, 
						emptyHost,
						quota, email, dyna, remoteFolder, expDays );
			}
			else {
				ArchiveRegistry.getInstance().addOrUpdate(i, 
						originalAlias, alias, password, "",
						emptyHost,
						quota, email, dyna, remoteFolder, expDays );
			}
		}
		
		// Routing order: a set parameter value sends the user to the overview, then the forward
		// flag sends them to the message page, and otherwise forwardOrRedirect redirects if there
		// were no errors or forwards with the error attribute.
		if  ( request.getParameter(unnamed.L.m("")) != null && request.getParameter(unnamed.L.m("")).equals(unnamed.L.m("")) ) {
			showOverview(status);
		}
		else if ( forward != 0) {
			showMessage(originalAlias);	
		}
		else {
			forwardOrRedirect(errorMessage.length() == 0);	
		}
	}


	/**  Exports users out */

	private void exportEntries() {
		// A missing indent parameter gives -1 and shows the export form, pre-filled from a
		// setting, without writing any data.
		int indent = FileUtils2.toInt(request.getParameter(unnamed.L.m("")), -1);

		if ( indent == -1 ) {			
			setTitle(unnamed.L.m(""));
			setBreadcrumbs(new String[][] 
			      {
			    		{ "", unnamed.L.m("")}, 
			    		{ unnamed.L.m(""), unnamed.L.m("") }
			      });

			request.setAttribute(unnamed.L.m(""), new StringBuilder().append(Settings.getInstance().getIntOrDefault("", 0)).toString());
			forwardTo(unnamed.L.m(""));
			return;
		}
		
		// Each folder writes itself to the response stream with the chosen indent. Its usage
		// record is added to a running total, and a closing UTF-8 summary line gives the total
		// count and byte size.
		List userList = ArchiveRegistry.getInstance().getFolders();
		try {
			UsageRecord totalUsage = new UsageRecord(0, 0);
			response.setContentType(unnamed.L.m(""));
			OutputStream out = response.getOutputStream();
			for ( Iterator iter = userList.iterator(); iter.hasNext();) {
				ArchiveFolder uInfo = (ArchiveFolder) iter.next();
				UsageRecord record = uInfo.archiveTo(out, indent, true, null);
				totalUsage.merge(record);
			}
			out.write( ( new StringBuilder(unnamed.L.m("")).append(totalUsage.getCount()).append("\r\n").append(unnamed.L.m("")).append(FileUtils2.formatSize(totalUsage.getBytes())).append(unnamed.L.m("")).
							append(FileUtils2.getSystemFormat(totalUsage.getBytes())).append(unnamed.L.m("")).toString()).getBytes(StandardCharsets.UTF_8));
		}
		catch ( IOException ioe) {
			// An IOException is logged and the method returns. Anything already written stays in
			// the response, and no page is forwarded after the export.
			Logger2.log(40000, this, unnamed.L.m("")+ ioe.getMessage());
			return;
		}
	}
	private void resetEntry() {
		
		String i = request.getParameter(unnamed.L.m(""));
		// A missing parameter and an unknown folder each set their own message and refresh without
		// changing anything.
		if ( i == null) {
			
			request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
			refresh();
			return;
		}
		ArchiveFolder aFolder = ArchiveRegistry.getInstance().findFolder(i);
		if ( aFolder == null) {
			request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
			refresh();
			return;
		}
		
		// The folder is reset before its size is recalculated, so the refreshed size reflects the
		// reset state.
		aFolder.reset();
		aFolder.refreshSize();
		refresh();
	}
	private void ensureInitialized() {
		// Default entries are created only when the registry has no folders at all. Once any
		// folder exists, deleting the defaults does not bring them back.
		if ( ArchiveRegistry.getInstance().getFolders().size() == 0) {
			ArchiveRegistry.getInstance().createDefaultEntries();
		}
	}

	private void deleteAccount() {
		String username = request.getParameter(unnamed.L.m(""));
		// The two-factor entry is removed and saved only when removeFolder reports success. The
		// list refreshes in either case.
		if ( ArchiveRegistry.getInstance().removeFolder(username, true)) {
			TwoFactorStore.getInstance().removeEntry(username);
			TwoFactorStore.getInstance().save();
		}
		refresh();
	}
	/**
	 * Lists currently available archives */
	private void showOverview( int status) {
		// The title and breadcrumbs are set before the level check, so they are also in place for
		// the page shown to non-admin callers.
		setTitle(unnamed.L.m(""));
		setBreadcrumbs(new String[][] 
		      {
		    		{ "", unnamed.L.m("")}, 
		    		{ unnamed.L.m(""), response.encodeURL(unnamed.L.m(""))}, 
		    		{ unnamed.L.m(""), unnamed.L.m("") }
		      });

		// This page should NOT be accessed by Guests
		if ( status < LEVEL_ADMIN)	forwardTo(unnamed.L.m(""));
		else 
		{
			request.setAttribute("", ArchiveRegistry.getInstance().getFolders());

			if ( Settings.getInstance().hasParameter("")) 
				request.setAttribute(unnamed.L.m(""), Settings.getInstance().getString(""));
	
			// Exactly one of three attributes carries text, chosen by the stored value: for 3 the
			// third, for 2 the second, and for any other value the first. When the setting is
			// absent, the first is set.
			if ( Settings.getInstance().hasParameter("")) {
				if ( Settings.getInstance().getLong("") == 3 ) {
					request.setAttribute(unnamed.L.m(""), "");
					request.setAttribute(unnamed.L.m(""), "");
					request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
				}
				else if ( Settings.getInstance().getLong("") == 2) {
					request.setAttribute(unnamed.L.m(""), "");						
					request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
					request.setAttribute(unnamed.L.m(""), "");
				}
				else {
					request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));						
					request.setAttribute(unnamed.L.m(""), "");
					request.setAttribute(unnamed.L.m(""), "");
				}
			}
			else {
				request.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
				request.setAttribute(unnamed.L.m(""), "");
				request.setAttribute(unnamed.L.m(""), "");
			}
			forwardTo(unnamed.L.m(""));
		}
	}
	/** List all the possible entries that are currently NOT in the list */
	private void listAvailable(){
		// Builds option markup for the enabled, non-visible cache items that are not yet in the
		// named folder's entry list. If the folder is not found, no entries are compared, so every
		// eligible item is listed.
		String alias_orig = request.getParameter(unnamed.L.m(""));
		List userList = null;
		ArchiveFolder uInfo = null;
		if (( uInfo = ArchiveRegistry.getInstance().findFolder(alias_orig)) != null) userList = uInfo.getEntries();
		
		List itemList = ArchiveRegistry.getInstance().getItems();
		StringBuffer buff = new StringBuffer();

		for ( int i=0; i < itemList.size(); i++) {
			
			if (((CacheItem) itemList.get(i)).isVisible() || !((CacheItem) itemList.get(i)).isEnabled()) {	// Skip System and Archive accounts
				continue;
			}
			boolean found = false; 
			// Each item is checked against every entry by exact name equality, so the work grows
			// with items × entries.
			if ( userList != null) {
				for ( Iterator iter = userList.iterator(); iter.hasNext();) {
					String alias = ((UserFlags) iter.next()).getName(); 
					if ( alias != null && alias.equals(((CacheItem) itemList.get(i)).getName())) found = true; 
				}
			}
			if ( found) continue;
			buff.append(unnamed.L.m(""));
			// The item name is escaped with FileUtils2.escape using the double quote as both
			// arguments before it goes into the markup, and the display name follows it.
			buff.append(FileUtils2.escape((((CacheItem) itemList.get(i)).getName()), '"','"'));
			buff.append(unnamed.L.m(""));
			buff.append(((CacheItem) itemList.get(i)).getDisplayName());
			buff.append(unnamed.L.m(""));
		}

		// The whole option list goes to the page as one string attribute.
		request.setAttribute(unnamed.L.m(""), buff.toString());

		forwardTo(unnamed.L.m(""));
	}

}
