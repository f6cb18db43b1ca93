/*
 * Runs an administration page: checkAccess reads an action parameter and hands the request to one
 * handler, and every handler ends by filling request attributes and forwarding through
 * forwardOrRedirect, either directly or through showSettings, showQuickSharePage or
 * showPublicLinkUsers. Most save handlers copy request parameters into the shared ServerSettings
 * singleton, call save, and then re-render the matching page so the view shows the stored values.
 * The Quick Share handlers work on storage directory 3 and on bit 512 of the long flags setting.
 * The user handlers toggle the selected state of UserDirectory folders, and trusted entries go
 * through ExtensionFilter.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.calnodor.TextEscaper;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.ldap.DirectoryClient;
import com.velronia.ldap.ProviderFactory;
import com.velronia.ldap.ProviderType;
import com.velronia.mail.filter.AddressVerifier;
import com.velronia.util.BitFlags;
import com.velronia.util.FileUtils;
import com.velronia.util.FileUtils2;
import com.velronia.util.NetworkAddresses;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.wefmanager.cache.CacheFolder;
import com.velronia.wefmanager.cache.UserDirectory;
import com.velronia.wefmanager.mail.AttachmentProcessor;
import com.velronia.wefmanager.model.BrandingConfig;
import com.velronia.wefmanager.model.FolderInfo;
import com.velronia.wefmanager.model.LicenseState;
import com.velronia.wefmanager.core.ExtensionFilter;
import com.velronia.wefmanager.core.LicenseChecker;
import com.velronia.wefmanager.support.StorageDirectories;
import unnamed.StringDecoder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses request, response, setMessage, setTableData and forwardOrRedirect from BasePage and
 * declares no fields of its own, so all state lives in the request and in the settings singletons.
 */
public class AdminPage extends BasePage {

	// Entry Points
	
	/**
	 * Dispatches the request to the handler of the requested action.
	 */
	@Override
	public boolean checkAccess() {

		// Runs the base class check before this page sets up its own data.
		super.checkAccess();
		
		// Sets the default message and table data for the settings page; showQuickSharePage
		// overwrites both with its own values when it runs later in the same request.
		setMessage( StringDecoder.decode("") );
		setTableData(
				new String[][] {
						{ "Home"						,	StringDecoder.decode("") },
						{ StringDecoder.decode("")	,	response.encodeURL(StringDecoder.decode("")) },
						{ StringDecoder.decode("")			,	StringDecoder.decode("") }
				} 
				);
		
		// The action parameter picks exactly one handler. A missing parameter or an unmatched
		// value falls through to showSettings, so a plain request shows the settings page.
		String action = request.getParameter(StringDecoder.decode("")); 
		if( action != null && action.equals(StringDecoder.decode("")  ) ) {		
			saveSmtpSettings();		
		} else if( action != null && action.equals(StringDecoder.decode("") ) ) {		
			saveActiveDirectorySettings();		
		} else if( action != null && action.equals(StringDecoder.decode("") ) ) {		
			showAdHosts();		
		} else if( action != null && action.equals(StringDecoder.decode("") ) ) {		
			showPublicLinkUsers();		
		} else if( action != null && action.equals(StringDecoder.decode("")   ) ) {		
			enableUser();		
		} else if( action != null && action.equals(StringDecoder.decode("")  ) ) {		
			disableUser();		
		} else if( action != null && action.equals(StringDecoder.decode("") ) ) {		
			updateTrustedEntries();		
		} else if( action != null && action.equals(StringDecoder.decode(""))) {		
			showQuickSharePage();	
		} else if( action != null && action.equals(StringDecoder.decode(""))) {		
			saveQuickShareSettings();	
		} else if( action != null && action.equals(StringDecoder.decode(""))) {		
			showQuickShareSettings();	
		} else {		
			showSettings();		
		}		
		
		// Returns true on every path, after the chosen handler has already forwarded.
		return true;		
	}
	
	/**
	 * Checks and stores the inbound SMTP, auth delegate and related settings, then re-renders the
	 * settings page. A bad port only sets an error attribute and the save goes on, but a local
	 * port clash shows the settings page without saving anything.
	 */
	private void saveSmtpSettings() {
		
		// get all the parameters
		String inboundSmtpBindingIP = request.getParameter("inboundSmtpBindingIP");
		String inboundSmtpPort = request.getParameter("inboundSmtpPort");
		String inboundSmtpPort2 = request.getParameter("inboundSmtpPort2");
		String inboundSmtpPortSSL = request.getParameter("inboundSmtpPortSSL");
		
		// Substitute zeroes when these are null or empty
		if( inboundSmtpPort == null || inboundSmtpPort.isEmpty() ) {
			inboundSmtpPort = "0";
		}
		
		if( inboundSmtpPort2 == null || inboundSmtpPort2.isEmpty() ) {
			inboundSmtpPort2 = "0";
		}
		if( inboundSmtpPortSSL == null || inboundSmtpPortSSL.isEmpty() ) {
			inboundSmtpPortSSL = "0";
		}

		String useSmartHost = request.getParameter("useSmartHost");
		String minEmailSizeForSmtp = request.getParameter("minEmailSizeForSmtp");		
		boolean inboundSMTPIsOpenRelay =  request.getParameter(StringDecoder.decode("")) != null;
		boolean performMailDeletion =  request.getParameter("") != null;
		boolean addHtmlLinkAsMimeAttachment =  request.getParameter("addHtmlLinkAsMimeAttachment") != null;
		String authDelegateEncType = request.getParameter("authDelegateEncType");
		String authDelegateHost = request.getParameter("authDelegateHost");
		String authDelegatePort = request.getParameter("authDelegatePort");
		
		String xeamsIP = request.getParameter(StringDecoder.decode(""));
		int timeoutInMinutes;
		try {
			// A missing or non-numeric timeout logs a notice and falls back to 7 minutes instead
			// of stopping the save. Integer.parseInt(null) also throws NumberFormatException, so
			// an absent parameter takes the same path.
			timeoutInMinutes = Integer.parseInt( request.getParameter(""));
		} catch( NumberFormatException nfe ) {
			PerfLog.logAt(30000, this, StringDecoder.decode(""));
			timeoutInMinutes = 7;
		}
		
		// One decoded sentinel value from the form is stored as an empty binding address.
		if( inboundSmtpBindingIP.equals( StringDecoder.decode(""))) {
			inboundSmtpBindingIP = "";
		}
		// smtpPort stays 0 when the port text is not a number; the error attribute is set, but the
		// original text is still saved below.
		int smtpPort = 0;
		try {
			smtpPort = Integer.parseInt(inboundSmtpPort);
		} catch( NumberFormatException nfe ) {
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		}
		
		// isSmtpPortConflicting returns false when the outgoing server is local and uses the same
		// port. Only in that case, and only for the one decoded useSmartHost value, is the save
		// abandoned. Example: outgoing server localhost on port 25 with inbound port 25 gives
		// false, so nothing is stored.
		if( useSmartHost.equals( StringDecoder.decode("")) && !isSmtpPortConflicting(smtpPort) ) {
			// The outgoing SMTP server is this machine and its port is the inbound SMTP port
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			showSettings();
			return;
		}
		
		// A non-numeric auth delegate port is replaced by the literal 0 and flagged, and that 0 is
		// the value stored and parsed below.
		if( !FileUtils2.isNumber(authDelegatePort)) {
			authDelegatePort = "0";
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		}		
			
		// Sums the three inbound ports before any update. The sum must be taken here because the
		// updates below change these values; it is compared with the sum after saving to decide
		// whether the schedulers restart.
		int originalInboundPorts = ServerSettings.getInstance().getInt("inboundSmtpPort", 0)
				+ ServerSettings.getInstance().getInt("inboundSmtpPort2", 0)
				+ ServerSettings.getInstance().getInt("inboundSmtpPortSSL", 0);
		
		try {
			// Each setting follows the same pattern: updateExisting returns false when the key is
			// not yet stored, and addSetting then creates it with the given short code.
			if( !ServerSettings.getInstance().updateExisting("authDelegateEncType", authDelegateEncType)  ) {
				ServerSettings.getInstance().addSetting("authDelegateEncType", authDelegateEncType, (short) 2);
			}		
			
			if( !ServerSettings.getInstance().updateExisting("authDelegateHost", authDelegateHost)  ) {
				ServerSettings.getInstance().addSetting("authDelegateHost", authDelegateHost, (short) 1);
			}		

			if( !ServerSettings.getInstance().updateExisting("authDelegatePort", authDelegatePort)  ) {
				ServerSettings.getInstance().addSetting("authDelegatePort", authDelegatePort, (short) 2);
			}		
			// The address verifier is reconfigured from the new values before the settings are
			// saved, so it already uses them even if a later step throws.
			AddressVerifier.getInstance().configure(authDelegateHost, Integer.parseInt(authDelegatePort), Integer.parseInt(authDelegateEncType));
			
			
			if( !ServerSettings.getInstance().updateExisting("inboundSmtpBindingIP", inboundSmtpBindingIP)  ) {
				ServerSettings.getInstance().addSetting("inboundSmtpBindingIP", inboundSmtpBindingIP, (short) 1);
			}
			if( !ServerSettings.getInstance().updateExisting("inboundSmtpPort", inboundSmtpPort)  ) {
				ServerSettings.getInstance().addSetting("inboundSmtpPort", inboundSmtpPort, (short) 2);
			}
			
			if( !ServerSettings.getInstance().updateExisting("inboundSmtpPort2", inboundSmtpPort2)  ) {
				ServerSettings.getInstance().addSetting("inboundSmtpPort2", inboundSmtpPort2, (short) 2);
			}
			if( !ServerSettings.getInstance().updateExisting("inboundSmtpPortSSL", inboundSmtpPortSSL)  ) {
				ServerSettings.getInstance().addSetting("inboundSmtpPortSSL", inboundSmtpPortSSL, (short) 2);
			}
			
			if( !ServerSettings.getInstance().updateExisting("useSmartHost", useSmartHost )  ) {
				ServerSettings.getInstance().addSetting("useSmartHost", useSmartHost , (short) 4);
			}	

			if( !ServerSettings.getInstance().updateExisting("addHtmlLinkAsMimeAttachment", addHtmlLinkAsMimeAttachment + "" )  ) {
				ServerSettings.getInstance().addSetting("addHtmlLinkAsMimeAttachment", addHtmlLinkAsMimeAttachment + "", (short) 4);
			}

			if( !ServerSettings.getInstance().updateExisting("inboundSmtpIsOpenRelay", inboundSMTPIsOpenRelay + "" )  ) {
				ServerSettings.getInstance().addSetting("inboundSmtpIsOpenRelay", inboundSMTPIsOpenRelay + "", (short) 4);
			}
			
			if( !ServerSettings.getInstance().updateExisting("", performMailDeletion + "" )  ) {
				ServerSettings.getInstance().addSetting("", performMailDeletion + "", (short) 4);
			}		

			if( !ServerSettings.getInstance().updateExisting("", ""+ timeoutInMinutes +"" )  ) {
				ServerSettings.getInstance().addSetting("", ""+ timeoutInMinutes  +"", (short) 2);
			}		
			
			if( !ServerSettings.getInstance().updateExisting("minEmailSizeForSmtp", minEmailSizeForSmtp )  ) {
				ServerSettings.getInstance().addSetting("minEmailSizeForSmtp", minEmailSizeForSmtp , (short) 1);
			}	

			if( !ServerSettings.getInstance().updateExisting("XeamsIP", xeamsIP  )  ) {
				ServerSettings.getInstance().addSetting("XeamsIP", xeamsIP, (short) 1);
			}	

			
			// Persists all updates in one call. A CheckedWrapperException from any step in the try
			// lands in the catch, which logs it and sets an error attribute instead of the success
			// one.
			ServerSettings.getInstance().save();
			 
			request.setAttribute( StringDecoder.decode(""), StringDecoder.decode(""));
			
			int newInboundPorts = ServerSettings.getInstance().getInt("inboundSmtpPort", 0)
					+ ServerSettings.getInstance().getInt("inboundSmtpPort2", 0)
					+ ServerSettings.getInstance().getInt("inboundSmtpPortSSL", 0);
			
			// Example: inbound ports 25, 0 and 465 sum to 490. Changing the first to 2525 gives
			// 2990, so the schedulers are stopped and started again to pick up the new ports.
			if( newInboundPorts != originalInboundPorts ) {

				// Restart the schedulers
				AttachmentProcessor.getInstance().stopSchedulers();
				AttachmentProcessor.getInstance().startSchedulers();
			}
			
		} catch( CheckedWrapperException ex ) {
			PerfLog.logAt(40000, this, 
					StringDecoder.decode("") + ex.getMessage());
			request.setAttribute( StringDecoder.decode(""), StringDecoder.decode(""));
		}
		
		// Shows the settings page after both success and failure, so the stored values are
		// redisplayed.
		showSettings();
	}
	
	
	/**
	 * Renders the Quick Share page with its own message and table data. It also shows the enabled
	 * state, the storage root path, the retention days (default 15), the receive size limit and
	 * the folders under the root.
	 */
	private void showQuickSharePage() {
		setMessage( StringDecoder.decode("") );
		setTableData(
				new String[][] {
						{ "Home"				,	StringDecoder.decode("") },
						{ StringDecoder.decode("")	,	response.encodeURL(StringDecoder.decode("")) },
						{ StringDecoder.decode("")			,	StringDecoder.decode("") }
				} 
			);

		// Quick Share counts as enabled when bit 512 of flags is clear; saveQuickShareSettings
		// sets that bit to disable it. Example: flags 768 has bit 512 set, so enabled is false.
		boolean enabled = !BitFlags.hasAllFlags(
				ServerSettings.getInstance().getLong("flags", 0),
				512L);
		request.setAttribute(StringDecoder.decode(""), enabled ? StringDecoder.decode(""): "");		
		request.setAttribute(StringDecoder.decode(""), StorageDirectories.getInstance().getDirectory(3).getAbsolutePath() );
		request.setAttribute(StringDecoder.decode(""), ServerSettings.getInstance().getInt("numDaysQuickShare", 15) + "");
		request.setAttribute(StringDecoder.decode(""), ServerSettings.getInstance().getString("maxSizeForQSReceiving", StringDecoder.decode("")));
		LicenseChecker lm = new LicenseChecker();
		// A license status below 3 adds an extra attribute for the view; saveQuickShareSettings
		// uses the same threshold to force the feature off.
		int isValid = lm.getLicenseStatus(true);
		if( isValid < 3 ) {
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		}
		
		List<FolderInfo> roots = loadHomeFolders();
		request.setAttribute(StringDecoder.decode(""), roots);
		forwardOrRedirect( StringDecoder.decode("") );
	}
	
	
	
	/**
	 * Returns false when the outgoing SMTP server is "localhost" or a local address and uses the given port,
	 * true otherwise. A system property can skip the check.
	 * 
	 * @return
	 */
	private boolean isSmtpPortConflicting( int port ) {
		
		// A system property, which defaults to "false", can short-circuit the check to true, so
		// the SMTP save is never blocked.
		String currentlyParsing = System.getProperty(StringDecoder.decode(""), "false");
		if( currentlyParsing.equalsIgnoreCase(StringDecoder.decode(""))) {
			return true;
		}
		
		int smtpPort = ServerSettings.getInstance().getInt("", 0);
		String smtpServer = ServerSettings.getInstance().getString("smtpServer", "");
		
		// Compares ports only for a host named localhost or one that NetworkAddresses treats as
		// local. Example: smtpServer localhost with stored port 25 and 25 passed in returns false,
		// while a remote host returns true whatever its port.
		if( !smtpServer.equalsIgnoreCase("localhost") ) {
			if( !NetworkAddresses.isLocalAddress(smtpServer)) {
				// This is not the local network interface, we can't assume a conflict
				return true;	
			}
		}
		
		if( smtpPort == port ) {
			PerfLog.logAt(30000, this, StringDecoder.decode("") + smtpServer +  StringDecoder.decode(""));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Deletes one folder under the Quick Share root when a request parameter names it, then shows
	 * the Quick Share page with the refreshed folder list.
	 */
	private void showQuickShareSettings() {

		String qsDefaultRootDir =  request.getParameter(StringDecoder.decode(""));
		if( qsDefaultRootDir != null ) {
			// Delete qsDefaultRootDir
			File qsRoot = new File( StorageDirectories.getInstance().getDirectoryPath(3));
			File target = new File( StorageDirectories.getInstance().getDirectoryPath(3), qsDefaultRootDir);
			// The folder is deleted only when the resolved path lies strictly inside the root. A
			// name such as ../other deletes nothing, and so does an empty name, which resolves to
			// the root itself.
			if( isInsideDirectory(qsRoot, target) ) {
				FileUtils.deleteTree( target );
			}
		}
		showQuickSharePage();
	}
	
	/**
	 * Compares canonical paths, which resolve .. segments and symbolic links, and adds a trailing
	 * separator to the base so that a sibling sharing its prefix does not match. Example: base
	 * /data/qs and target /data/qs2/x become /data/qs/ and /data/qs2/x, which gives false. Any
	 * IOException while resolving also returns false.
	 */
	private static boolean isInsideDirectory( File base, File target ) {
		try {
			String basePath = base.getCanonicalPath();
			if( !basePath.endsWith(File.separator) ) {
				basePath = basePath + File.separator;
			}
			return target.getCanonicalPath().startsWith(basePath);
		} catch( IOException e ) {
			return false;
		}
	}
	
	/**
	 * Stores the Quick Share switch, folder, retention days and receive size limit, moving
	 * existing content when the folder changes, and then shows the Quick Share page on every path.
	 */
	private void saveQuickShareSettings() {
		
		LicenseChecker lm = new LicenseChecker();
		int isValid = lm.getLicenseStatus(true);
		if( isValid < 3 ) {
			// Without a valid license Quick Share stays disabled
			ServerSettings.getInstance().updateFlags(512L, true);
			ServerSettings.getInstance().save();
			prepareValue();
			showQuickSharePage();
			return;
		}

		boolean disabled = request.getParameter(StringDecoder.decode("")) == null;
		String qsDir = request.getParameter(StringDecoder.decode(""));
		// The fallback passed to FileUtils2.toInt is 15, the same default the page uses when it
		// reads numDaysQuickShare.
		int numDays = FileUtils2.toInt(request.getParameter(StringDecoder.decode("")), 15);
		String qsDirKeyed = StorageDirectories.getInstance().getDirectory(3).getAbsolutePath();

		// Only bit 512 is passed to the set and clear calls, and the resulting long is written
		// back whole below.
		long flags = ServerSettings.getInstance().getLong("flags", 0);
		if( disabled ) {
			flags = BitFlags.setFlagsLong(flags, 512L);
		} else {
			flags = BitFlags.clearFlags(flags, 512L);
		}
		
		// Compares the current root from StorageDirectories with the folder from the form. When
		// their File objects differ, the new folder is created if needed, then the old tree is
		// copied into it and deleted. A failed mkdirs returns before any setting is saved, so
		// nothing is changed.
		File locOld = new File ( qsDirKeyed );
		File locNew = new File( qsDir );
		if( !locOld.equals(locNew)) {
			if( !locNew.exists()) {
				boolean rc = locNew.mkdirs();
				if( !rc ) {
					request.setAttribute( "errorMsg", StringDecoder.decode("" ));
					showQuickSharePage();
					return;		// Do not save the values and show the page
				}						
			}
			
			// Move old folders to the new location
			FileUtils.copyTree(locOld, locNew, new ArrayList<String>());
			FileUtils.deleteTree(locOld);
		} 
		
		try {
			
			String maxSizeForQSReceiving = request.getParameter(StringDecoder.decode(""));
			String errorMessage = null;
			
			// A size that parses to zero or less is replaced by a decoded default and reported as
			// an error, but all four values are still saved. The error message is then set instead
			// of the success attribute.
			long number = FileUtils2.parseSize(maxSizeForQSReceiving);
			if( number <= 0 ) {
				maxSizeForQSReceiving = StringDecoder.decode("");
				errorMessage = StringDecoder.decode("");
			}
			
			ServerSettings.getInstance().setValue("numDaysQuickShare", "" + numDays, (short) 2);
			ServerSettings.getInstance().setValue("qsPath", qsDir, (short) 1);
			ServerSettings.getInstance().setValue("flags", "" + flags, (short) 2);
			ServerSettings.getInstance().setValue("maxSizeForQSReceiving", maxSizeForQSReceiving, (short) 1);
			ServerSettings.getInstance().save();
			
			if( errorMessage == null ) {
				request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			} else {
				request.setAttribute("errorMsg", errorMessage);
			}
			
		} catch( CheckedWrapperException ce ) {
			// A save failure here is only logged, and neither the success nor the error attribute
			// below is reached.
			PerfLog.logAt(40000, this, StringDecoder.decode("") + ce.getMessage() ); 
		}
		
		showQuickSharePage();
	}
	
	
	
	/**
	 * Copies the directory connection fields from the form into settings and then re-renders the
	 * settings page. Absent filter and attribute fields become empty strings, and an absent type
	 * becomes a decoded default.
	 */
	private void saveActiveDirectorySettings() {
		String adHost = request.getParameter("adHost");
		String adDomain = request.getParameter("adDomain");
		String userHomeRoot = request.getParameter("");
		String adMemberOf = request.getParameter("adMemberOf");
		String ldapType = request.getParameter("ldapType");
		String ufilter = request.getParameter("uofilter");
		String unattr = request.getParameter("unattr");
		String rdnattr = request.getParameter("rdnattr");
		
		if( ldapType == null ) {
			ldapType = StringDecoder.decode("");
		}
		if( ufilter == null ) {
			ufilter = "";
		}
		if( unattr == null ) {
			unattr = "";
		}
		if( rdnattr == null ) {
			rdnattr = "";
		}
	
		// The enabled flag is true whenever its parameter is present at all, whatever its value.
		boolean enabled = request.getParameter(StringDecoder.decode("")) != null;		
		
		try {

			// adDomain is kept only for one decoded ldapType value and is stored empty for every
			// other type.
			if( !ldapType.equals( StringDecoder.decode("") ) ) {
				adDomain = "";
			}
			
			ServerSettings.getInstance().setValue("adDomain", adDomain, (short) 1);
			ServerSettings.getInstance().setValue("", userHomeRoot, (short) 1);
			ServerSettings.getInstance().setValue("adEnabled", enabled + "", (short) 4);
			ServerSettings.getInstance().setValue("adHost", adHost, (short) 1);
			ServerSettings.getInstance().setValue("adMemberOf", adMemberOf, (short) 1);
			ServerSettings.getInstance().setValue("ldapUOFilter", ufilter, (short) 1);
			ServerSettings.getInstance().setValue("ldapUserRDNAttr", rdnattr, (short) 1);
			ServerSettings.getInstance().setValue("ldapUserNameAttr", unattr, (short) 1);
			ServerSettings.getInstance().setValue("ldapType", ldapType, (short) 1);
			ServerSettings.getInstance().save();
			
			// With a license level below 3 the settings are still saved, and an extra
			// HTML-attribute-escaped notice is set for the view.
			if( LicenseState.getInstance().getLicenseLevel() < 3 ) {
				request.setAttribute( StringDecoder.decode(""), TextEscaper.escapeHtmlAttribute(StringDecoder.decode("")));	
			}
		} catch( CheckedWrapperException ce ) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + ce.getMessage() ); 
			request.setAttribute( StringDecoder.decode(""), StringDecoder.decode("") );
		}
		
		showSettings();
	}
	
	
	/**
	 * Lists only the UserDirectory folders whose selected flag is set, the flag that enableUser
	 * and disableUser toggle, together with the current enablePublicLinks setting.
	 */
	private void showPublicLinkUsers() {
		
		request.setAttribute("enablePublicLinks", ServerSettings.getInstance().getString("enablePublicLinks", StringDecoder.decode("" )));
		List<CacheFolder> all = UserDirectory.getInstance().getFolders();
		// Starts the list with room for half the folder count plus 2, so 10 folders give room for
		// 7; the list grows if more are selected.
		List<CacheFolder> filtered = new ArrayList<CacheFolder>(all.size() / 2 + 2);
		
		for( int i = 0; i < all.size() ; i++ ) {
			if( all.get(i).isSelected() ) {
				filtered.add(all.get(i));
			}
		}
		
		request.setAttribute("users", filtered);
		forwardOrRedirect(StringDecoder.decode("")) ;
	}

	/**
	 * Returns an empty list when the Quick Share root is missing or is not a directory. Each entry
	 * that FolderInfo cannot wrap is logged and left out instead of stopping the list.
	 */
	private List<FolderInfo> loadHomeFolders() {
		
		// Load the folders under the Quick Share root
		List<FolderInfo> list = new ArrayList<FolderInfo>();
		
		File hd = new File( StorageDirectories.getInstance().getDirectoryPath(3));
		if( !hd.exists() || !hd.isDirectory() )  {
			return list;
		}

		File files[] = hd.listFiles();
		for( File f: files ) {
			
			try {
				list.add(new FolderInfo(f));
			} catch( CheckedWrapperException ce  ) {
				PerfLog.logAt(20000, this, StringDecoder.decode("") + ce.getMessage());
			}			
		}
		
		return list;
	}
		
	/**
	 * Fills the request with every value the settings page shows, read from ServerSettings,
	 * BrandingConfig and LicenseState, then forwards. It is also the view used after the save
	 * handlers and for unknown actions. Boolean settings become either a decoded marker string or
	 * an empty string for the view.
	 */
	private void showSettings() {
		
		// Branding Settings
		request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		request.setAttribute(StringDecoder.decode(""), BrandingConfig.getInstance().getBaseDir().getAbsolutePath());
		
		request.setAttribute("publicIPForUrl", ServerSettings.getInstance().getString("publicIPForUrl", ""));
		request.setAttribute("privateIPForUrl", ServerSettings.getInstance().getString("privateIPForUrl", ""));
		request.setAttribute("inboundSmtpBindingIP", ServerSettings.getInstance().getString("inboundSmtpBindingIP", ""));

		request.setAttribute("inboundSmtpPort", ServerSettings.getInstance().getString("inboundSmtpPort", "0"));
		request.setAttribute("inboundSmtpPort2", ServerSettings.getInstance().getString("inboundSmtpPort2", "0"));
		request.setAttribute("inboundSmtpPortSSL", ServerSettings.getInstance().getString("inboundSmtpPortSSL", "0"));
		
		
		// The later inboundSmtpBindingIP attribute, holding the formatted address options,
		// replaces the plain value set a few lines above, because setAttribute with the same name
		// overwrites it.
		request.setAttribute("httpIP", NetworkAddresses.formatAddressOptions(ServerSettings.getInstance().getRawString("httpIP")));
		request.setAttribute("inboundSmtpBindingIP", NetworkAddresses.formatAddressOptions(ServerSettings.getInstance().getRawString("inboundSmtpBindingIP")));
		
		request.setAttribute(StringDecoder.decode(""), ServerSettings.getInstance().getString("smtpServer", ""));
		request.setAttribute("", ServerSettings.getInstance().getString("", StringDecoder.decode("")));

		request.setAttribute("minEmailSizeForSmtp", ServerSettings.getInstance().getString("minEmailSizeForSmtp", "" ));
		
		// Advanced
		request.setAttribute("useSSLForPublicLinks", ServerSettings.getInstance().getString("useSSLForPublicLinks", StringDecoder.decode("" )).equalsIgnoreCase(StringDecoder.decode("")) ? StringDecoder.decode("") : "");
		request.setAttribute("enablePublicLinks", ServerSettings.getInstance().getString("enablePublicLinks", StringDecoder.decode("" )).equalsIgnoreCase(StringDecoder.decode("")) ? StringDecoder.decode("") : "");
		request.setAttribute(StringDecoder.decode(""), ServerSettings.getInstance().getString("", "false" ).equalsIgnoreCase(StringDecoder.decode("")) ? StringDecoder.decode("") : "");
		request.setAttribute("allowBrowserSwitching", ServerSettings.getInstance().getString("allowBrowserSwitching", StringDecoder.decode("" )).equalsIgnoreCase(StringDecoder.decode("")) ? StringDecoder.decode("") : "");
		request.setAttribute("enableNotes", ServerSettings.getInstance().getString("enableNotes", StringDecoder.decode("" )).equalsIgnoreCase(StringDecoder.decode("")) ? StringDecoder.decode("") : "");

		request.setAttribute("allowSubDirs4PublicFolders", ServerSettings.getInstance().getString("allowSubDirs4PublicFolders", 
				StringDecoder.decode("")).equalsIgnoreCase(StringDecoder.decode("")) ? StringDecoder.decode("") : "");
		
		request.setAttribute("", 
				(ServerSettings.getInstance().isUnset("") ?  StringDecoder.decode("") : "" ));

		request.setAttribute("addHtmlLinkAsMimeAttachment", 
				(ServerSettings.getInstance().isUnset("addHtmlLinkAsMimeAttachment") ?  StringDecoder.decode("") : "" ));

		request.setAttribute(StringDecoder.decode(""), ServerSettings.getInstance().getString("overwriteExistingFileWhenUploading", "false" ).equalsIgnoreCase(StringDecoder.decode("")) ? StringDecoder.decode("") : "");
		request.setAttribute(StringDecoder.decode(""), 
				(ServerSettings.getInstance().isUnset("fileLockingEnabled")  ?  StringDecoder.decode("") : "" ));

		request.setAttribute("autoRestart", 
				(ServerSettings.getInstance().isUnset("autoRestart")  ?  StringDecoder.decode("") : "" ));

		// Enabled unless explicitly switched off
		boolean autoUpdateEnabled = !(ServerSettings.getInstance().containsKey("AutoUpdate") 
				&& !ServerSettings.getInstance().isUnset("AutoUpdate"));
		// autoUpdateEnabled is true when AutoUpdate is absent or isUnset reports it, and false
		// only when the key exists and isUnset returns false. showIntroVideo below is worked out
		// the same way.
		request.setAttribute(StringDecoder.decode(""), autoUpdateEnabled ? StringDecoder.decode("") : "" );

		boolean showIntroVideo = !(ServerSettings.getInstance().containsKey("showIntroVideo") 
				&& !ServerSettings.getInstance().isUnset("showIntroVideo"));
		request.setAttribute("showIntroVideo", showIntroVideo ? StringDecoder.decode("") : "" );

		
		// Sets this marker from bit 256 of the long flags setting, a separate bit from the Quick
		// Share bit 512.
		request.setAttribute(StringDecoder.decode(""), BitFlags.hasAllFlags(
				ServerSettings.getInstance().getLong("flags", 0), 
				256L)
				? StringDecoder.decode("") : "");
		
		
		// Sets the marker when disableDragDropUpload reads false, ignoring case, or is absent.
		request.setAttribute(StringDecoder.decode(""), ServerSettings.getInstance().getString("disableDragDropUpload", "false" ).equalsIgnoreCase("false") ? StringDecoder.decode("") : "");

		
		// Auth Delegate Settings
		request.setAttribute("authDelegateEncType", ServerSettings.getInstance().getInt("authDelegateEncType", 0)  + "");
		request.setAttribute("authDelegateHost", ServerSettings.getInstance().getString("authDelegateHost", ""));
		request.setAttribute("authDelegatePort", ServerSettings.getInstance().getInt("authDelegatePort", 0) + "");
	
		// Xeams Server
		request.setAttribute(StringDecoder.decode(""), ServerSettings.getInstance().getString("XeamsIP", ""));
		
		
		// Active Directory Settings
		request.setAttribute("", ServerSettings.getInstance().getString("", ""));
		request.setAttribute("adHost", ServerSettings.getInstance().getString("adHost", ""));
		request.setAttribute("adDomain", ServerSettings.getInstance().getString("adDomain", ""));
		
		request.setAttribute(StringDecoder.decode(""), ServerSettings.getInstance().getString("userHomeRoot", ""));
		
		
		request.setAttribute("adMemberOf", ServerSettings.getInstance().getString("adMemberOf", ""));
		request.setAttribute(StringDecoder.decode(""), ServerSettings.getInstance().getString("adEnabled", "false").equalsIgnoreCase(StringDecoder.decode("")) ? StringDecoder.decode("") : "");
		request.setAttribute("ldapType", ServerSettings.getInstance().getString("ldapType", StringDecoder.decode(""))); 
		request.setAttribute("unattr", ServerSettings.getInstance().getString("ldapUserNameAttr", ""));
		request.setAttribute("rdnattr", ServerSettings.getInstance().getString("ldapUserRDNAttr", ""));
		request.setAttribute("uofilter", ServerSettings.getInstance().getString("ldapUOFilter", ""));
		
		
		request.setAttribute(StringDecoder.decode(""), ServerSettings.getInstance().getInt("acdHomeDir", 0) + "");
			
		if( ServerSettings.getInstance().isUnset("autoUpdateTemplate4TB") ) {
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		} else {
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		}


		// Enterprise or higher licenses get an empty attribute, and lower ones get a decoded
		// notice.
		if( LicenseState.getInstance().isAtLeastEnterprise() )  {
			request.setAttribute(StringDecoder.decode(""), "");
		} else {
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		}

		
		// Default SMTP server
		if( (!ServerSettings.getInstance().getString("useSmartHost", "").equals("") 
				&& !ServerSettings.getInstance().isUnset("useSmartHost"))
				|| ServerSettings.getInstance().getRawString("smtpServer").trim().length() <= 0 ) {
			// This branch is taken when useSmartHost is non-empty and isUnset does not report it,
			// or when the raw smtpServer is blank after trimming; otherwise the second pair of
			// values is set.
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			request.setAttribute(StringDecoder.decode(""), "" );
		} else {
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			request.setAttribute(StringDecoder.decode(""), "");
		}		

		// Open relay setting
		if( ServerSettings.getInstance().isUnset("inboundSmtpIsOpenRelay") ) {
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		} else {
			request.setAttribute(StringDecoder.decode(""), "");			
		}
		
		request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		forwardOrRedirect(StringDecoder.decode("")) ;
	}
	
	
	/**
	 * Looks up aliases for the stored adHost through the alias-lookup directory client and renders
	 * them as one markup string. With no host configured, or no aliases found, it forwards early
	 * with a message.
	 */
	private void showAdHosts() {
		
		if( ServerSettings.getInstance().getString("adHost", "").equals("") 
				) {
			request.setAttribute( StringDecoder.decode(""), StringDecoder.decode("") );
			forwardOrRedirect(StringDecoder.decode(""));
			return;
		}
		
		// Passes the raw adHost string unchanged to listAliases. An ErrorCodeException from the
		// lookup is logged and turned into an error attribute, and the page is still forwarded
		// below.
		String adsHosts = ServerSettings.getInstance().getRawString("adHost");
		DirectoryClient dc = ProviderFactory.getInstance().getDirectoryClient(ProviderType.ALIAS_LOOKUP);
		
		
		try {
			List<String> list = dc.listAliases(adsHosts);
			if( list == null || list.size() == 0 ) {
				request.setAttribute( StringDecoder.decode(""), StringDecoder.decode("")); 
				forwardOrRedirect(StringDecoder.decode(""));
				return;				
			}
			
			StringBuffer buffAliases = new StringBuffer();
			buffAliases.append( StringDecoder.decode(""));
			buffAliases.append( StringDecoder.decode(""));
			// Wraps each alias between the same pair of decoded fragments, in list order, after a
			// decoded header and before a decoded footer.
			for( int i = 0; i < list.size(); i++ ) {
				buffAliases.append(StringDecoder.decode("")).append( list.get(i) ).append(StringDecoder.decode(""));
			}
			buffAliases.append( StringDecoder.decode("" ) );
			request.setAttribute(StringDecoder.decode(""), buffAliases.toString() );
			
		} catch( ErrorCodeException e ) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage()); 
			request.setAttribute( StringDecoder.decode(""), StringDecoder.decode("") );	
		}
	    
		forwardOrRedirect(StringDecoder.decode("")) ;
		
	}

	/**
	 * Handles an optional removal and an optional addition in one request, removal first, and then
	 * always renders the current entry list. ExtensionFilter is saved only when an entry is
	 * actually removed or added.
	 */
	private void updateTrustedEntries() {
		
		String remove = request.getParameter("");
		if( remove != null ) {
			if( ExtensionFilter.getInstance().remove(remove) ) {
				request.setAttribute( StringDecoder.decode(""), StringDecoder.decode("") ) ;
				ExtensionFilter.getInstance().save();
			}
		}

		// The addition runs only when its trigger parameter is present. A trigger with no entry
		// text sets errorMsg, and an entry that fails isValidEntry is skipped, keeping the message
		// that method set.
		if( request.getParameter(StringDecoder.decode("")) != null ) {
			String trusted = request.getParameter(StringDecoder.decode(""));
			if( trusted == null ) {
				request.setAttribute( "errorMsg", StringDecoder.decode("") ) ;
			} else {
				if( isValidEntry(trusted) ) {
					ExtensionFilter.getInstance().add( trusted, true);
					ExtensionFilter.getInstance().save();
					request.setAttribute( StringDecoder.decode(""), StringDecoder.decode("") ) ;
				}
			}
		} 
		
		
		// Print out the entries
		request.setAttribute(StringDecoder.decode(""), ExtensionFilter.getInstance().getEntries(true));
		forwardOrRedirect(StringDecoder.decode("" ) );
	}
	
	
	/**
	 * Rejects any entry containing < or >, then any entry lacking the required decoded prefix, and
	 * sets errorMsg in either case. The angle-bracket check comes first, so an entry failing both
	 * reports that one.
	 */
	private boolean isValidEntry(String trusted) {
		if( trusted.indexOf('<') >=0 || trusted.indexOf('>') >= 0 ) {
			request.setAttribute( "errorMsg", StringDecoder.decode(""));
			return false;
		}
		if( !trusted.startsWith(StringDecoder.decode("")) ) {
			request.setAttribute( "errorMsg", StringDecoder.decode(""));
			return false;
		}
		return true;
	}
	
	/**
	 * Marks the named user's folder as selected and saves UserDirectory only when the state
	 * actually changes; an unknown name sets a message. The list is re-rendered in every case.
	 */
	private void enableUser() {
		String userName = request.getParameter(StringDecoder.decode(""));
		CacheFolder folder = UserDirectory.getInstance().findFolder(userName);
		if( folder == null ) {
			request.setAttribute( StringDecoder.decode(""), StringDecoder.decode("" ));
		} else if( !folder.isSelected() ) {
			folder.setSelected(true);
			UserDirectory.getInstance().save();
		}
		showPublicLinkUsers();
	}

	/**
	 * Works like enableUser but clears the selected flag, saving only on a change, and puts the
	 * submitted name into the not-found message.
	 */
	private void disableUser() {
		String userName = request.getParameter(StringDecoder.decode(""));
		CacheFolder folder = UserDirectory.getInstance().findFolder(userName);
		if( folder == null ) {
			request.setAttribute( StringDecoder.decode(""), StringDecoder.decode("") + userName + StringDecoder.decode("" ));
		} else if( folder.isSelected() ) {
			folder.setSelected(false);
			UserDirectory.getInstance().save();
		}
		showPublicLinkUsers();
	}
	
}
