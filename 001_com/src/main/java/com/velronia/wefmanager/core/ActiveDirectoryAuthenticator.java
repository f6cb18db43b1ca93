package com.velronia.wefmanager.core;

import com.velronia.core.log.Logger2;
import com.velronia.audit.DownstreamUserStore;
import com.velronia.callbacks.RequestResolver;
import com.velronia.ldap.DirectoryEntry;
import com.velronia.ldap.LdapDirectory;
import com.velronia.ldap.LdapService;
import com.velronia.ldap.ProviderFactory;
import com.velronia.ldap.ProviderType;
import com.velronia.sradef.model.RequestEvent;
import com.velronia.sradef.model.RequestHandler;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.model.Settings;
import com.velronia.sradef.contract.ExternalUserStore;
import com.velronia.util.BitUtils;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.wefmanager.cache.ArchiveFolder;
import com.velronia.wefmanager.cache.ArchiveRegistry;
import com.velronia.wefmanager.listing.LicenseState;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.coyote.Constants;

import unnamed.StringDecoder;

public class ActiveDirectoryAuthenticator implements ExternalUserStore, RequestHandler {

	protected String toUtf8(String in){
		try {
			return new String(in.getBytes(Constants.DEFAULT_BODY_CHARSET), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return in;
		}
	}
	
	/**
	 * Creates the user in the registry if it does not exist yet. Returns false
	 * if the user does not exist and cannot be created.
	 */
	private boolean provisionUser(String userName, String user, String ln){
		// Create user if one could not be found in the database
		if (ArchiveRegistry.getInstance().findFolder(userName) == null) {
			if (ArchiveRegistry.getInstance().isLimitReached()) {
				Logger2.log(40000, this, StringDecoder.m("") + userName);
				return false;
			}

			Logger2.log(20000, this, StringDecoder.m("") + ln);

			String hf = ArchiveRegistry.getInstance().createHomeFolder(userName, true);
			String ld = StringDecoder.m("");
			if (Settings.getInstance().hasParameter("")) {
				ld =  Settings.getInstance().getString("");
			}
			boolean enc = System.getProperty("home.folder.encrypted.by.default", "false").equals(StringDecoder.m("")); // this is to find out if folders should be marked as encrypted.
			boolean rf = System.getProperty("recycling.bin.enabled.for.new.users.and.folders", StringDecoder.m("")).equals(StringDecoder.m("")); // this is to find out if the recycling bin is enabled for new users.

			ArchiveRegistry.getInstance().addOrUpdate(user, userName, userName, "", "", ln, 0, hf, ld, enc, rf, 0);
			ArchiveRegistry.getInstance().save();
		}
		return true;
	}
	
	@Override
	public String decodeValue(String password) {
		return unknownUser;
	}

	@Override
	public int validateParam(String ip, String userName, String password, HttpServletRequest req) {
		if(req.getSession().getAttribute("sv_OAuthUser")!=null){
			// Authentication was already conducted using OAuth
			RequestResolver resolver = (RequestResolver)req.getSession().getAttribute("sv_OAuthUser");
			
			boolean result = provisionUser(resolver.getPassword(), resolver.getToken(), resolver.getRealmName());
			if(result){
				ArchiveFolder af = ArchiveRegistry.getInstance().findFolder(resolver.getPassword());
				if(af!=null){
					return af.getDepth() <=1 ? 1 : af.getDepth();
				}else{
					Logger2.log(40000, this, StringDecoder.m(""));
					return 1;
				}
			}else{
				return -1;
			}
		}
		// Configuration settings from the Settings
		TriggerSummary settings = new TriggerSummary();
		settings.title = Settings.getInstance().getString("adHost");
		settings.path = Settings.getInstance().getString("adDomain");
		settings.flags = Settings.getInstance().getString("");
		settings.argument = Settings.getInstance().getString("adMemberOf");
		settings.comment = Settings.getInstance().getString("ldapType");
		settings.program = Settings.getInstance().getString("ldapUserRDNAttr");
		settings.expiry = Settings.getInstance().getString("ldapUOFilter");
		settings.fileFilter = Settings.getInstance().getString("ldapUserNameAttr");
		
		// Convert the password only if the request has no character encoding and the property asks for it
		if(req.getCharacterEncoding()==null && System.getProperty("convert.pwd.to.utf8.for.ldap", StringDecoder.m("")).equals(StringDecoder.m(""))) {
			password = toUtf8(password);
		}
		
		if (authenticateAgainstAd(userName, password, settings)) {
			applyDriveMappings(userName, password);
			return 1;
		} else if (AdditionalAdConfig.isConfigured()) {
			// Additional Configurations
			AdditionalAdConfig aac = new AdditionalAdConfig();
			List<TriggerSummary> loadEntries = aac.loadEntries();
			
			for (TriggerSummary item : loadEntries) {
				if(authenticateAgainstAd(userName, password, item)){
					applyDriveMappings(userName, password);
					return 1;
				}
			}
		}
		return -1;
	}

	@Override
	public void handleRequest(HttpServletRequest req, RequestEvent type, String message) {
		try {
			if (type != RequestEvent.LOGIN || req==null) {
				return;
			}
			// Get IP address of the client
			String ip = ClientAddressResolver.getClientAddress(req);
			AlertNotifier.getInstance().sendTo(ip, message);
		} catch (Throwable thr) {
			Logger2.log(40000, this, StringDecoder.m("") + thr.getMessage());
		}
	}
	
	/**
	 * Maps the drives of the user if mapped drives are allowed.
	 */
	private void applyDriveMappings(String user, String password){
		if(!Settings.getInstance().getBoolean("allowMappedDrives")){
			return;
		}
		
		if (BitUtils.hasLongBits(Settings.getInstance().getLongOrDefault("flags", 0L), 64L) || 
				BitUtils.hasLongBits(Settings.getInstance().getLongOrDefault("flags", 0L), 32L)){
			DownstreamUserStore.getInstance().deleteStoreFile();
		}
		else{
			DownstreamUserStore.getInstance().register();
			DownstreamUserStore.getInstance().putCredentials(user, password);
		}		
	}

	
	/**
	 * Authenticates the user against the directory described by the given
	 * settings and creates the user locally on success.
	 */
	private boolean authenticateAgainstAd(String userName, String password, TriggerSummary settings){
		int levelRequired = 3;
		if (LicenseState.getInstance().getLevel() < levelRequired) {
			return false;
		}
		
		// Check to see if AD is actually enabled
		if (!Settings.getInstance().getBoolean("adEnabled")) {
			return false;
		}
		
		Logger2.log(10000, logSource, StringDecoder.m("")+settings.toString());
		
		// Check the white list
		File list = new File(ServerSettings.getInstance().getConfigFilePath(), allowedUsersFile);
		if (list.exists()) {
			HashSet<String> userSet = new HashSet<String>();
			if (FileUtils2.readLines(userSet, list, true)) {
				if (!userSet.contains(userName.toLowerCase())) {
					Logger2.log(20000, this, StringDecoder.m("") + userName + StringDecoder.m("") + allowedUsersFile + StringDecoder.m(""));
					return false;
				}
			}
		}
		
		LdapService ldapService;
		if(settings.comment==null || settings.comment.isEmpty() || settings.comment.equalsIgnoreCase(StringDecoder.m(""))){
			ldapService = ProviderFactory.getInstance().getProvider(ProviderType.AD);
		}else{
			ldapService = ProviderFactory.getInstance().getProvider(ProviderType.DIRECTORY);
			((LdapDirectory) ldapService).configure(settings.fileFilter, settings.program, settings.expiry);
		}
		
		if (password == null || password.isEmpty()) {
			return false;
		}
		DirectoryEntry userEntry = ldapService.findUser(userName, password, settings.path, settings.title, settings.flags);
		if (userEntry == null) {
			return false;
		}		
		// Do member of checks, if needed
		if (settings.argument != null && !settings.argument.isEmpty()) {
			boolean isMemberOf = false;
			
			// The user passes if any entry of the configured list matches
			// one of the entries of the user
			if (userEntry.getEmails().size() > 0){
				String[] adMemberList = settings.argument.split(StringDecoder.m(""));
				for (String emailToFind : adMemberList) {
					for (String email : userEntry.getEmails()){
						if (emailToFind.trim().equalsIgnoreCase(email)) {
							isMemberOf = true;
						}
					}
				}
			}
			
			if (!isMemberOf) {
				Logger2.log(20000, this, StringDecoder.m("") + userName + StringDecoder.m("") + settings.argument + StringDecoder.m(""));
				return false;
			}
		}
		
		String homeFolder = userEntry.getDn();	
		return provisionUser(userName, userEntry.getDisplayName(), homeFolder);
	}

	@Override
	public String normalizeName(String userId) {
		return "";
	}

	
	private static final String logSource = "SynaManSecurityDelegate";
	public static final String unknownUser = "Unknown";
	private static final String allowedUsersFile = "AllowedADUsers.txt";
	public static final String emptyString = "";
	
}
