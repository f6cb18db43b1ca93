/*
 * Decides where a request to the entry point goes. It first makes one attempt to sync the web
 * root, and if a sync is still needed it shows a warning. Otherwise a logged-in user goes to one
 * page, and an expired password leads to a redirect. A flags value of exactly 2 checks the stored
 * registration key against the license count and removes the license file when the check gives
 * below 2. When flag bit 1 is set, the route depends on settings bits and per-user flags; all
 * other cases go to a default page.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.util.BitFlags;
import com.velronia.util.FileUtils2;
import com.velronia.sradef.model.OAuthConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.config.UserManager;
import com.velronia.sradef.auth.BaseHandler;
import com.velronia.wefmanager.model.BrandingConfig;
import com.velronia.wefmanager.cache.UserFlagsCache;
import com.velronia.wefmanager.support.TrialFuse;
import com.velronia.wefmanager.support.WebRootSyncer;
import unnamed.StringDecoder;

import java.io.File;

public class StartupRouter extends BaseHandler {

	@Override
	public boolean checkAccess() {

		new TrialFuse(); // Created for its side effects
		if (WebRootSyncer.getInstance().needsSync()) {
			WebRootSyncer.getInstance().syncWebRoot(false);
		}
		// This re-checks after a single sync attempt, so a sync that keeps failing always ends at
		// the warning.
		if (WebRootSyncer.getInstance().needsSync()) {
			String warnMsg = FileUtils2.lookup(StringDecoder.decode(""));
			forwardWithMessage(StringDecoder.decode(""), warnMsg);
			return true;
		}

		// The branches run in order. Flags 2 take the registration branch, while flags 3 pass the
		// exact-2 test and fall to the bit-1 branch.
		if (dispatcher.isLoggedIn(request)) {
			forwardTo(StringDecoder.decode(""));
		} else if (redirectIfExpired()) {
			// Do nothing - redirectIfExpired() will take care of redirection
		} else if (dispatcher.getFlags() == 2) {

			String b64Body = ServerSettings.getInstance().getString(FileUtils2.lookup(StringDecoder.decode("")), "");
			String b64Signature = ServerSettings.getInstance().getString(FileUtils2.lookup(StringDecoder.decode("")), "");

			int userCount = new com.velronia.wefmanager.license.LicenseManager().getLicenseCount();
			int reg = new com.velronia.wefmanager.core.LicenseChecker().validateKey(b64Body, b64Signature, userCount);
			// A forward here needs both a non-blank body and a nonzero result; the file removal
			// below looks only at reg.
			if (b64Body != null && b64Body.trim().length() != 0 && reg != 0) {
				forwardTo(StringDecoder.decode(""));
			} else {
				// Invalid registration.
				forwardTo(StringDecoder.decode(""));
			}

			// Remove the license file after a failed registration check
			if (reg < 2)
				deleteLicenseFile();

		} else if ((dispatcher.getFlags() & 1) == 1) {

			// True only when bit 256 is set in the stored value, which defaults to 0.
			boolean adsMflag = BitFlags.hasAllFlags(ServerSettings.getInstance().getLong("", 0L), 256L);
			boolean serverNameUnsetFlag = !ServerSettings.getInstance().hasValue("") || ServerSettings.getInstance().getBoolean("");

			// The first test that holds picks the page; a per-user flag that is already set skips
			// its page.
			if (adsMflag && !UserFlagsCache.getInstance().hasFlag(dispatcher.getLoginPage(), 2L)) {
				forwardTo(StringDecoder.decode(""));
			} else if (serverNameUnsetFlag && !UserFlagsCache.getInstance().hasFlag(dispatcher.getLoginPage(), 1L)) {
				forwardTo(StringDecoder.decode(""));
			} else {
				forwardTo(StringDecoder.decode(""));
			}
		} else {
			forwardTo(StringDecoder.decode(""));
		}

		return true;
	}

	private boolean redirectIfExpired() {

		// Check if this user has expired. Redirect if necessary.
		String puid = dispatcher.getLoginPage();
		String saltUserName = UserManager.getInstance().getUserPassword(puid);

		if (saltUserName.equals("") || saltUserName.equals(""))
			return false; // Invalid puid, let someone else catch it

		long lastLogin;
		// A last-login value of 1 marks a first login. It passes the check below, then skips both
		// expiry tests and always redirects.
		boolean isFirstLogin = (lastLogin = UserManager.getInstance().getLastLoginTime(puid)) == 1L;
		if (lastLogin <= 0)
			return false;
		if (OAuthConfig.getInstance().isEnabled())
			return false;
		// A setting of 0 or less turns expiry off for users who are not on their first login.
		int password_expiration_in_days = ServerSettings.getInstance().getInt("", 0);

		if (!isFirstLogin && password_expiration_in_days <= 0)
			return false;
		// The long literal keeps the product out of int range. For example, 30 days gives
		// 2,592,000,000 ms, and the user is not redirected while lastLogin plus that is at least
		// the current time.
		if (!isFirstLogin && lastLogin + (password_expiration_in_days * 86400000L) >= System.currentTimeMillis())
			return false;
		redirect(getRequestUrl() + StringDecoder.decode(""));
		return true;
	}

	private void deleteLicenseFile() {

		String filepath = FileUtils2.lookup(StringDecoder.decode(""));
		File f = new File(filepath);
		f.delete();
		// The branding config is reset after the file is deleted.
		BrandingConfig.getInstance().reset(true);
	}

}
