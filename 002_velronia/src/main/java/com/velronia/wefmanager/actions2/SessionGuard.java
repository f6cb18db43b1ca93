/*
 * Guards a page by first checking the session and the license. When isSessionValid() fails, it has
 * already forwarded to an error or message page, so checkAccess stops there. When it passes,
 * checkAccess clears stale session attributes and fills request attributes from settings, the
 * license and the user level. It then hands off to routeByState(), which picks either
 * applyStatusAttributes() or prepareSession(). Both of those end by forwarding, so each request
 * gets one forward. All steps read the inherited request and dispatcher.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.util.BitFlags;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.wefmanager.cache.CacheFolder;
import com.velronia.wefmanager.cache.UserDirectory;
import com.velronia.wefmanager.model.LicenseState;
import com.velronia.wefmanager.core.LicenseChecker;
import com.velronia.wefmanager.support.TokenStore;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.config.UserManager;
import unnamed.StringDecoder;

public class SessionGuard extends BasePage {

	private static final String fallback = "";

	/**
	 * The admin flag is set only when the configured setting matches and the license is at least
	 * enterprise. The cookie attribute then combines the stored flag bit with the license status
	 * and dispatcher flags before the page is forwarded.
	 */
	private void applyStatusAttributes() {
		boolean isAdmin = ServerSettings
				.getInstance()
				.getString("", "")
				.equals(StringDecoder.decode(""));
		request.setAttribute(StringDecoder.decode(""),
				isAdmin && LicenseState.getInstance().isAtLeastEnterprise()
						? StringDecoder.decode("") : "");
		request.setAttribute(StringDecoder.decode(""), dispatcher.getLoginPage());

		// cookieBit is set only when bit 512 of the stored flags is not set
		long nNeedCookieFlag = ServerSettings.getInstance().getLong("", 0L);
		int cookieBit = BitFlags.hasAllFlags(nNeedCookieFlag, 512L) ? 0 : 1;

		LicenseChecker objLicenseManager = new LicenseChecker();
		int permissionLevel = objLicenseManager.getStatus();
		// For example, with stored flags 0 the bit starts at 1. It stays 1 only if getStatus()
		// returns 3 or more and getFlags() is exactly 1. A status of 2, or flags of 0, clears it.
		if (permissionLevel < 3 || (dispatcher.getFlags() != 1))
			cookieBit = 0;
		request.setAttribute(StringDecoder.decode(""),
				cookieBit != 0 ? StringDecoder.decode("") : "");
		
		forwardOrRedirect(StringDecoder.decode(""));
	}

	/**
	 * Reached from isSessionValid() when the license status is 1 and the install days are not
	 * negative. It assembles the page body from decoded fragments in order, and the order of the
	 * appends is the order of the text shown.
	 */
	protected void storeAccessRecord() {
		String csvHeadingUserPrivLevel = StringDecoder.decode("");

		StringBuffer sb = new StringBuffer(1024); 
		sb.append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append("");
		sb.append(StringDecoder.decode("")).append("").append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode("")).append("").append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode(""));
		sb.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));

		// Both the title and the body pass through FileUtils2.transform before forwarding.
		forwardWithMessage(FileUtils2.transform(""), FileUtils2.transform(sb.toString()));
		
		// The session is kept here, unlike in endSession(). A marker attribute is written after
		// the forward is issued.
		request.getSession().setAttribute("", StringDecoder.decode(""));
	}

	protected boolean isSessionValid() {
		// session 가드 , 세션의 유무를 확인한다. 
		if ((request.getSession().getAttribute("")) != null)
			// 세션이 있는 경우에는 다음을 진행 한다. 
			return true;

		// Runs only when the session lacks the guard attribute. The license status then decides
		// the outcome.
		String emailSupportText = StringDecoder.decode("");
		LicenseChecker objLicMgr = new LicenseChecker();
		int licStatus = objLicMgr.getLicenseStatus(true);

		// Status 0 forwards straight to a fixed page. Status 1 shows a message unless the login
		// page matches the transformed support text. Any other status passes.
		if (licStatus == 0) {
			forwardTo(StringDecoder.decode(""));
			return false;
		}

		if (licStatus == 1 && !dispatcher.getLoginPage().equalsIgnoreCase(FileUtils2.transform(emailSupportText))) {
			// Negative install days end the session with a message. Zero or more show the access
			// message, which keeps the session.
			if (objLicMgr.getInstallDays() < 0) {
				endSession();
			} else {
				storeAccessRecord();
			}
			return false;
		}

		return true;

	}

	/**
	 * Issues a token bound to the login page and the client address, so that the forwarded page
	 * can carry it.
	 */
	protected void prepareSession() {
		String tokenText = TokenStore.getInstance().createToken(
				dispatcher.getLoginPage(), ClientAddressResolver.getClientAddress(request));
		request.setAttribute(StringDecoder.decode(""), tokenText);

		// Unlike applyStatusAttributes(), this lookup supplies a decoded default when the setting
		// is absent.
		boolean isUserAdministrator = ServerSettings
				.getInstance()
				.getString("", StringDecoder.decode(""))
				.equals(StringDecoder.decode(""));
		request.setAttribute(StringDecoder.decode(""),
				isUserAdministrator && LicenseState.getInstance().isAtLeastEnterprise()
						? StringDecoder.decode("") : "");
		request.setAttribute(StringDecoder.decode(""), dispatcher.getLoginPage());
		
		forwardOrRedirect(StringDecoder.decode(""));
		
	}

	/**
	 * Builds the end-of-session message the same way as storeAccessRecord().
	 */
	private void endSession() {
		StringBuffer sbMessage = new StringBuffer(1024);

		sbMessage.append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode(""));
		sbMessage.append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(StringDecoder.decode(""));
		
		forwardWithMessage(FileUtils2.transform(""), FileUtils2.transform(sbMessage.toString()));
		
		// Invalidation comes after the forward call, so the message page is dispatched before the
		// session is dropped.
		request.getSession().invalidate();

	}

	/**
	 * Two request parameters are tested first, and each null check keeps equals from being called
	 * on a missing parameter. Without a matching parameter, the choice falls to the license level
	 * and the user's cache folder.
	 */
	protected void routeByState() {

		String csvUser = dispatcher.getLoginPage();
		CacheFolder cfUser = UserDirectory.getInstance().findFolder(csvUser);

		// explicit request parameters select the page first
		if (request.getParameter(StringDecoder.decode("")) != null
				&& request.getParameter(StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
			applyStatusAttributes();
			return;
		} else if (request.getParameter(StringDecoder.decode("")) != null
				&& request.getParameter(StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
			prepareSession();
			return;
		}

		// This level comes from LicenseState, not from the LicenseChecker used in
		// isSessionValid(). For example, level 3 with a found folder at position 1 goes to
		// prepareSession(), while level 2 or a missing folder goes to applyStatusAttributes().
		int licStatus = LicenseState.getInstance().getLicenseLevel();
		if (cfUser != null && licStatus >= 3
				&& cfUser.getPosition() == 1) {
			prepareSession();
			return;
		}
		applyStatusAttributes();

	}

	/**
	 * Every return gives true, including the path where isSessionValid() has already forwarded and
	 * returned false.
	 */
	@Override
	public boolean checkAccess() {

		super.checkAccess();

		if (isSessionValid() == false)
			return true;

		// These three removals run only once the session and license checks have passed.
		request.getSession().removeAttribute("");
		request.getSession().removeAttribute("");
		request.getSession().removeAttribute("");

		String cdhUserLevel = dispatcher.getLoginPage();

		request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		request.setAttribute(StringDecoder.decode(""), LicenseState.getInstance().isAtLeastEnterprise()
																? "" : "");

		// Only a user whose level is exactly 2 gets this attribute. A null login page skips the
		// lookup.
		if (cdhUserLevel != null && UserManager.getInstance().getLevel(cdhUserLevel) == 2)
			request.setAttribute(StringDecoder.decode(""), "");

		// The system property is compared case-insensitively, so differences in letter case still
		// match.
		if (System.getProperty("", "")
				.equalsIgnoreCase(StringDecoder.decode("")))
			request.setAttribute(StringDecoder.decode(""), "");

		if (!ServerSettings.getInstance().isUnset(StringDecoder.decode("")))
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));

		request.setAttribute(StringDecoder.decode(""), dispatcher.getLoginPage());
		
		// Called last so that every attribute set above exists before routeByState() forwards.
		routeByState();
		
		return true;  
	}
}
