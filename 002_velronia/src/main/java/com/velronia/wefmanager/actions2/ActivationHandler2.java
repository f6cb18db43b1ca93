/*
 * Runs account activation in two stages, picked by a request parameter. The token stage decodes
 * and decrypts a token holding a server name, an expiry time, a flag and a username. It checks the
 * server name, the expiry and that no folder exists yet for that user, then stores the username
 * and flag in the session and forwards on. The session stage reads that username back and checks
 * the two password fields, the password policy, that no folder exists and the user limit. It then
 * creates and saves the user and may send a notification mail, so it relies on the token stage
 * having run earlier in the same session.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.util.ByteEncoder;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileCipher2;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.util.PasswordPolicy;
import com.velronia.wefmanager.cache.CacheFolder;
import com.velronia.wefmanager.cache.UserDirectory;
import com.velronia.wefmanager.support.AlertMailer;
import com.velronia.wefmanager.support.EmailSender;
import unnamed.StringDecoder;

public class ActivationHandler2 extends BasePage {

	private static final String EMPTY = "";

	@Override
	public boolean checkAccess() {

		// The base check's result is not used, and this method always returns true. Each stage
		// reports its outcome only through the forward or redirect it issues.
		super.checkAccess();
		
		String step = request.getParameter(StringDecoder.decode(""));
		// A missing step parameter falls through to the token stage, so a first visit with only a
		// token never reaches the password handling.
		if (step!=null && step.equals("")) {
			activateFromSession();
		} else {
			activateFromToken();
		}

		return true;
	}

	
	private void activateFromSession() {

		String password = request.getParameter(StringDecoder.decode(""));
		String confirmPassword = request.getParameter(StringDecoder.decode(""));
		
		// A null confirmation fails the equals test, so any mismatch or empty entry sends the user
		// back before the policy or any lookup runs.
		if (password == null || password.isEmpty() || !password.equals(confirmPassword)) {
			request.setAttribute("", StringDecoder.decode(""));
			forwardOrRedirect(StringDecoder.decode(""));
			return;
		}
		
		// Verify the new password against the password policy
		String errorMessage;
		// validate returns null when the password is accepted; a non-null result is itself the
		// message shown to the user.
		if ((errorMessage = new PasswordPolicy().validate(password))!=null)  {
			request.setAttribute("", errorMessage + StringDecoder.decode(""));
			forwardOrRedirect(StringDecoder.decode(""));
			return;
		}

		// Retrieve mobile app access, if present
		String mobileAppAccess = null;
		
		// Retrieve username from the session
		String username;
		// The username comes only from the session, where activateFromToken stores it, so a
		// request without that stage stops here.
		if ((username = (String) request.getSession().getAttribute(StringDecoder.decode("")))==null) {
			forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
			return;
		}

		// Check if user with this username already exists
		if (UserDirectory.getInstance().findFolder(username.toLowerCase())!=null) {
			forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
			return;
		}
		
		// Make sure activation is allowed
		if (UserDirectory.getInstance().isLimitReached()) {
			forwardWithMessage(StringDecoder.decode(""), EMPTY);
			return;
		}
		
		// A home folder is created only when this setting is non-blank; otherwise mobileAppAccess
		// stays null and is passed as null to addOrUpdate.
		if (ServerSettings.getInstance().getValue("").trim().length()>0) {
			mobileAppAccess = UserDirectory.getInstance().createHomeFolder(username, true);
			PerfLog.logAt(10000, EMPTY, StringDecoder.decode("")+mobileAppAccess);
		}

		// alert email
		String adminEmail = StringDecoder.decode("");
		// The default admin address is replaced only when the setting is present.
		if (ServerSettings.getInstance().hasValue(""))
			adminEmail = ServerSettings.getInstance().getValue("");
		
		boolean canHandleFileCrawlingStats = System.getProperty("", "").equals(StringDecoder.decode(""));
		boolean canHandleCurrentStatus = System.getProperty("", StringDecoder.decode("")).equals(StringDecoder.decode(""));
		
		// Create the user
		UserDirectory.getInstance().addOrUpdate(
				request.getParameter(StringDecoder.decode("")),
				username, username, 
				password, 
				EMPTY, 0, mobileAppAccess, adminEmail, canHandleFileCrawlingStats, 
				canHandleCurrentStatus, 0);
		UserDirectory.getInstance().save();

		// Send a notification about the new account
		if (request.getSession().getAttribute(StringDecoder.decode(""))!=null && 
				request.getSession().getAttribute(StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
			String subject = StringDecoder.decode("") + username + StringDecoder.decode("");
			String body    = StringDecoder.decode("") + username + 
							 "\r\n" + StringDecoder.decode("") + request.getParameter(StringDecoder.decode("")) +
                             "\r\n" + StringDecoder.decode("") + 
							 ClientAddressResolver.getClientAddress(request);
			// Only a return code of 3 is logged; any other code passes silently, and the forward
			// below happens either way.
			if (new EmailSender().sendMail(ServerSettings.getInstance().getValue(""), subject, body)==3)
				PerfLog.logAt(40000, this, StringDecoder.decode(""));
		}
		
		forwardTo(StringDecoder.decode(""));
	}

	
	@SuppressWarnings("unused")
	private void activateFromToken() {

		String encodedToken;
		// A missing or empty token forwards away without logging anything.
		if ((encodedToken = request.getParameter("")) == null || encodedToken.isEmpty()) {
			forwardTo(StringDecoder.decode(""));
			return;
		}

		// If we are here, we have an encodedToken
		String token = null;
		// Failures while decoding, decrypting, splitting or parsing (for example, a non-numeric
		// expiry field that makes parseLong throw) all land in the catch below, which logs and
		// issues no forward.
		byte[] encryptedBytes = ByteEncoder.decode(encodedToken.toCharArray());
		try {
			token = FileCipher2.decryptWithPassword(new String(encryptedBytes, ""), EMPTY);

			// Token fields, in order:
			//     <serverName>, <expiryDateInMillis>, <flag>, <userName>

			Tokenizer tokenizer = new Tokenizer(token, StringDecoder.decode(""));
			String serverName = tokenizer.getToken(0);
			// The expiry is compared below against System.currentTimeMillis, so it is read as
			// epoch milliseconds.
			long expiryDate = Long.parseLong(tokenizer.getToken(1));
			boolean canHandleFileCrawlingStats = tokenizer.getToken(2).equals("");
			String username = tokenizer.getToken(3);

			// At this time serverName should match
			if (!ServerSettings.getInstance().getValue("").equals(serverName)) {
				// A token from a different server raises an alert
				String msg = StringDecoder.decode("") + ClientAddressResolver.getClientAddress(request) + 
							 StringDecoder.decode("") +
                             username + StringDecoder.decode("");
				// After the alert this returns without forwarding anywhere.
				AlertMailer.getInstance().notifyRequest(request, 5, msg, username);
				return;
			}

			// Check if the token is expired
			if (expiryDate < System.currentTimeMillis()) {
				forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
				return;
			}

			// Make sure the same token hasn't been used before
			CacheFolder userFolder;
			// An existing folder means the account was already created, so the same token cannot
			// activate it twice.
			if ((userFolder = UserDirectory.getInstance().findFolder(username.toLowerCase()))!=null) {
				forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
				return;
			}

			// These session values are what activateFromSession reads later. The flag is stored as
			// the string "true" or "false".
			request.getSession().setAttribute(StringDecoder.decode(""), username);
			request.getSession().setAttribute(StringDecoder.decode(""), "" + canHandleFileCrawlingStats);
			forwardOrRedirect(StringDecoder.decode(""));

		} catch (Exception e) {
			// In case of an error, log it
			PerfLog.logAt(40000, this, StringDecoder.decode("")+ClientAddressResolver.getClientAddress(request)+StringDecoder.decode("")+encodedToken);
		}
	}
}
