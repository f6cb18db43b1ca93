package com.velronia.wefmanager.support;

import com.velronia.sradef.config.ChangeKind;
import com.velronia.sradef.config.RequestHandler;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.contract.ExternalUserStore;
import com.velronia.audit.DownstreamUserStore;
import com.velronia.ldap.DirectoryClient;
import com.velronia.ldap.LdapDirectory3;
import com.velronia.ldap.LdapEntry;
import com.velronia.ldap.ProviderFactory;
import com.velronia.ldap.ProviderType;
import com.velronia.perflog.PerfLog;
import com.velronia.util.BitFlags;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.w.callbacks.RequestResolver;
import com.velronia.wefmanager.cache.CacheFolder;
import com.velronia.wefmanager.cache.UserDirectory;
import com.velronia.wefmanager.model.LicenseState;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.coyote.Constants;

import unnamed.StringDecoder;

/**
   Authenticates users against Active Directory or another LDAP server and creates
   a local account for a user on the first successful login.
*/

public class LdapSecurityDelegate implements ExternalUserStore, RequestHandler {
	private static final String LOG_SOURCE = "SynaManSecurityDelegate";
	private static final String AD_ALLOWED_USERS_FILE = "AllowedADUsers.txt";
	
	public static final String EMPTY_VALUE = "";
	public static final String UNKNOWN_USER = "Unknown";
	
	@Override
	public void handle (HttpServletRequest request, ChangeKind change, String value) {
		try {
			if (change != ChangeKind.ALERT || request == null) {
				return;
			}

			AlertMailer.getInstance().sendFromTemplate (ClientAddressResolver.getClientAddress(request), value);
		} catch (Throwable ex) {
			PerfLog.logAt (40000, this, StringDecoder.decode("") + ex.getMessage());
		}
	}
	
	@Override
	public String decodeValue(String key) {
		return "";
	}

	/**
	   Authenticates a user. A user already signed in through OAuth is accepted once a
	   local account exists for him (it is created if needed). Otherwise the primary
	   AD/LDAP configuration is tried, followed by any additional configurations.
	*/
	@Override
	public int validateParam(String fileName, String validationName, String validationPwd, HttpServletRequest request) {
		if (request.getSession().getAttribute("sv_OAuthUser") != null) {
			RequestResolver user = ((RequestResolver)request.getSession().getAttribute("sv_OAuthUser"));

			if (! ensureUserExists (user.getFileName(), user.getDirectory(), user.getRoot())) {
				return -1;
			} else {
				CacheFolder clientInfo = UserDirectory.getInstance().findFolder(user.getFileName());
				if (clientInfo != null) {
					if (clientInfo.getKind() > 1) {
						return clientInfo.getKind();
					} else {
						return 1;
					}
				} else {
					PerfLog.logAt (40000, this, StringDecoder.decode(""));
					return 1;
				}
			}
		}
		
	HostConfig hosts = new HostConfig();
	hosts.hostName = ServerSettings.getInstance().getRawString ("adHost");
	hosts.domain = ServerSettings.getInstance().getRawString ("adDomain");
	hosts.username = ServerSettings.getInstance().getRawString ("");
	hosts.password = ServerSettings.getInstance().getRawString ("adMemberOf");
	hosts.extra = ServerSettings.getInstance().getRawString("ldapType");
	hosts.label = ServerSettings.getInstance().getRawString("ldapUserRDNAttr");
	hosts.comment = ServerSettings.getInstance().getRawString("ldapUOFilter");
	hosts.protocol = ServerSettings.getInstance().getRawString("ldapUserNameAttr");
	
	// optionally re-encode the password when the request carries no character encoding
	if (request.getCharacterEncoding() == null && 
		System.getProperty("convert.pwd.to.utf8.for.ldap", StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
		validationPwd = toUtf8 (validationPwd);
	}

		// try the primary directory configuration first
		if (authenticateAd (validationName, validationPwd, hosts)) {
			applyMappedDrives(validationName, validationPwd);
			return 1;
		}

		if (AdditionalAdConfig.configExists ()) {
			List<HostConfig> list = new AdditionalAdConfig().loadEntries ();
			for (HostConfig h : list) {
				if (authenticateAd (validationName, validationPwd, h)) {
					applyMappedDrives(validationName, validationPwd);
					return 1;
				}
			}
		}

		return -1;
	}

	@Override
	public String normalizeName(String userName) {
		return UNKNOWN_USER;
	}

	/*
		Authenticates the user against AD/LDAP using the given configuration.

		If the file AllowedADUsers.txt exists in the home folder and can be read, only
		the users listed there (compared in lower case) may log in this way.

		If a group list is configured, the user must belong to at least one of those
		groups. On success the local user is created if he does not exist yet.
	*/
	private boolean authenticateAd (String userName, String password, HostConfig hosts) {
		if (LicenseState.getInstance().getLicenseLevel() < 3) {
			return false;		// ======================== RETURN ========================
		}

		if (! ServerSettings.getInstance().isUnset ("adEnabled")) {
			return false;		// ======================== RETURN ========================
		}

		DirectoryClient directory = null;
		LdapEntry entry;
		PerfLog.logAt (10000, LOG_SOURCE,  StringDecoder.decode("") + hosts.toString());

		// first, check who is allowed in
		File fileAllowed = new File (ServerConfig.getInstance().getHomeWithSeparator(), AD_ALLOWED_USERS_FILE);
		if (fileAllowed.exists()) {
			HashSet<String> users = new HashSet<String> ();
			if (FileUtils2.readLinesInto (users, fileAllowed, true)) {
				if (!  users.contains (userName.toLowerCase())) {
					PerfLog.logAt (20000, this, StringDecoder.decode("") 
							+ userName + StringDecoder.decode("")
							+ AD_ALLOWED_USERS_FILE + StringDecoder.decode(""));
					return false;		// ======================= RETURN ====================
				}
			}
		}

		// at this point, the user is good as per our file. now connect to the directory.


		// if an ldap type is present, we are dealing with some other ldap server.
		if (hosts.extra != null && (! hosts.extra.isEmpty()) && (! hosts.extra.equalsIgnoreCase(StringDecoder.decode("")))) {
			directory = (LdapDirectory3)ProviderFactory.getInstance().getDirectoryClient (ProviderType.LDAP3);
			((LdapDirectory3)directory).configure(hosts.protocol, hosts.label, hosts.comment);
		} else {
			directory = ProviderFactory.getInstance().getDirectoryClient (ProviderType.ACTIVE_DIRECTORY);
		}
		
		if (password == null || password.isEmpty() || (entry = directory.lookupRecord(userName,  password,  hosts.domain, hosts.hostName, hosts.username)) == null) {
			return false;		// ======================== RETURN ========================
		}
		
		if (hosts.password != null && (! (hosts.password.isEmpty ()))) {
			boolean groupFound = false;
			if (entry.getAliases().size() > 0) {
				String[] tokens = hosts.password.split (StringDecoder.decode(""));
				for (String grp : tokens) {
					for (Object memberOf : entry.getAliases()) {
						if (grp.trim().equalsIgnoreCase((String) memberOf)) {
							groupFound = true;
						}
					}
				}
			}

			if (! groupFound) {
				PerfLog.logAt (20000, this, StringDecoder.decode("") 
						+ userName + StringDecoder.decode("")
						+ hosts.password + StringDecoder.decode(""));
				return false;		// ======================== RETURN ========================
			}
		}
		
		String mail = entry.getMail();
		return ensureUserExists(userName, entry.getDisplayName(), mail);
	}

	private boolean ensureUserExists(String userName, String displayName, String mail) {
		if (UserDirectory.getInstance().findFolder(userName) == null) {
			if (UserDirectory.getInstance().isLimitReached() == true) {
				PerfLog.logAt(40000, this, StringDecoder.decode("") + userName);
				return false;
			}
			
			PerfLog.logAt(20000, this, StringDecoder.decode("") + mail);
			
			// ensure that his home folder is created.
			String homeFolder = UserDirectory.getInstance().createHomeFolder(userName, true);
			
			String jobPrefix = StringDecoder.decode("");
			if (ServerSettings.getInstance().containsKey("")) {
				jobPrefix = ServerSettings.getInstance().getRawString("");
			}
			
			// create the new user
			boolean defaultEncryption = System.getProperty("home.folder.encrypted.by.default", "false").equals(StringDecoder.decode(""));
			boolean defaultRecyling = System.getProperty("recycling.bin.enabled.for.new.users.and.folders", StringDecoder.decode("")).equals(StringDecoder.decode(""));
			UserDirectory.getInstance().addOrUpdate(displayName, userName, 
					userName, "", "", mail, 0, 
					homeFolder, jobPrefix, defaultEncryption, defaultRecyling, 0);
			
			UserDirectory.getInstance().save();
		}
		
		return true;
	}
	
	protected String toUtf8(String str) {
		try {
			return new String (str.getBytes (Constants.DEFAULT_BODY_CHARSET), "UTF-8");  
		} catch (UnsupportedEncodingException ex) {
			return str;
		}
	}

	/**
	   Registers the user's credentials for mapped network drives, or removes the
	   stored credentials when the corresponding flags are set.
	*/
	private void applyMappedDrives(String username, String password) {
		if (! ServerSettings.getInstance().isUnset ("allowMappedDrives")) {
			return;		// ====================== RETURN =======================
		}

		if ((BitFlags.hasAllFlags (ServerSettings.getInstance().getLong("flags", 0L), 32L)) ||
			(BitFlags.hasAllFlags (ServerSettings.getInstance().getLong("flags", 0L), 64L))) {
			DownstreamUserStore.getInstance().deleteStoreFile();
			return;		// =================== RETURN =======================
		}

		DownstreamUserStore.getInstance().register();
		DownstreamUserStore.getInstance().putCredentials(username, password);
	}

	
}
