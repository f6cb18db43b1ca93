/*
 * Handles a request along one of two paths, chosen by one request parameter. The encoded path
 * decrypts an expiring parameter, checks it, and stores a target and a case flag in the session.
 * The direct path checks a pair of submitted values and reads its target from the session. It then
 * adds a registry entry, saves it and can send an admin e-mail. So the direct submission depends
 * on a session target already being present.
 */
package com.velronia.wefmanager.action;

import com.velronia.sradef.cache.PasswordPolicy;
import com.velronia.util.ByteEncoder;
import com.velronia.util.FileEncryptor2;
import com.velronia.util.ClientAddressResolver;
import com.velronia.wefmanager.core.EmailSender;
import com.velronia.sradef.model.Settings;
import com.velronia.wefmanager.core.AlertNotifier;
import com.velronia.wefmanager.cache.ArchiveRegistry;
import com.velronia.wefmanager.cache.ArchiveFolder;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.core.log.Logger2;
import unnamed.StringDecoder;

public class LoginHandler extends BasePage {

	private static final String EMPTY = "";

	@Override
	public boolean handleRequest() {
		super.handleRequest();		
		String token = request.getParameter (StringDecoder.decode (EMPTY));
		// A missing parameter, or one that differs from the constant, takes the encoded path; only
		// an exact match takes the direct form path.
		if (token == null || !token.equals (EMPTY)) {
			handleEncodedLogin ();
		} else {
			authenticateUser ();
		}
		// The result is true on every path, including the error and redisplay cases.
		return true;
	}
	
	/**
	 * Process the direct form submission
	 */
	private void authenticateUser () {
		String token = request.getParameter (StringDecoder.decode (EMPTY)); 
		String email = request.getParameter (StringDecoder.decode (EMPTY));
		// The first value must be present, non-empty and equal to the second value, or the form is
		// shown again with a message attribute.
		if (token == null || token.isEmpty() || !token.equals (email)) {
			request.setAttribute (EMPTY, StringDecoder.decode (EMPTY));
			display (StringDecoder.decode (EMPTY));
			return;
		}
		// A null result means the value meets the policy; otherwise the policy's message is shown
		// on the redisplayed form.
		String errorMessage = new PasswordPolicy().validatePassword (token);
		if (errorMessage != null) {			
			request.setAttribute (EMPTY, errorMessage + StringDecoder.decode (EMPTY));							
			display (StringDecoder.decode (EMPTY));
			return;
		}
		
		String target;
		// Without a target in the session the flow cannot continue, so an error page is shown
		// instead.
		if ((target = (String) request.getSession().getAttribute (StringDecoder.decode (EMPTY))) == null ) {
			showError (StringDecoder.decode (EMPTY), StringDecoder.decode (EMPTY));
			return;
		}
				
		// Stop if an entry already exists for this user
		if (ArchiveRegistry.getInstance().findFolder (target.toLowerCase()) != null) {
			showError (StringDecoder.decode (EMPTY), StringDecoder.decode (EMPTY));
			return;
		}

		// Stop if no more entries may be added
		if (ArchiveRegistry.getInstance().isLimitReached()) {
			showError (StringDecoder.decode (EMPTY), EMPTY);
			return;
		}

		String eventLogPath = null;
		// A home folder is created only when this setting is non-blank; otherwise eventLogPath
		// stays null and is stored as null.
		if (Settings.getInstance ().getString (EMPTY).trim().length() > 0) {
			eventLogPath = ArchiveRegistry.getInstance().createHomeFolder (target, true);
			Logger2.log (10000, EMPTY, StringDecoder.decode (EMPTY) + eventLogPath);
		}				
		
		String eventLogColor = StringDecoder.decode (EMPTY);
		if (Settings.getInstance().hasParameter (EMPTY)) {
			eventLogColor = Settings.getInstance().getString (EMPTY);
		}
			
		// read from the system properties
		boolean connEstRefused = System.getProperty (EMPTY, EMPTY).equals(StringDecoder.decode (EMPTY)) ;
		boolean heartbtCloses = System.getProperty (EMPTY, StringDecoder.decode (EMPTY)).equals(StringDecoder.decode (EMPTY)) ;
		
		ArchiveRegistry.getInstance().addOrUpdate (request.getParameter (StringDecoder.decode (EMPTY)), target, target, token, EMPTY, 0, eventLogPath, eventLogColor, connEstRefused, heartbtCloses, 0);
		// Saving right after the add keeps the new entry when the registry is next loaded.
		ArchiveRegistry.getInstance().save();

		// Send a notification e-mail when the session flag asks for it
		if (request.getSession().getAttribute (StringDecoder.decode (EMPTY)) != null && request.getSession().getAttribute(StringDecoder.decode (EMPTY)).equals (StringDecoder.decode (EMPTY))) {
			
			String subject = StringDecoder.decode (EMPTY) + target + StringDecoder.decode (EMPTY);
			String body    = 
					StringDecoder.decode (EMPTY) + target + "\r\n" +
					StringDecoder.decode (EMPTY) + request.getParameter (StringDecoder.decode (EMPTY)) + "\r\n" +					
					StringDecoder.decode (EMPTY) + ClientAddressResolver.getClientAddress (request);

			// Only a return value of 3 from the sender is logged, at level 40000; other results
			// pass silently.
			if (new EmailSender ().sendAdminEmail (Settings.getInstance().getString (EMPTY), subject, body) == 3) {
				Logger2.log (40000, this, StringDecoder.decode (EMPTY));
			}											
		}

		servlet.forwardTo(StringDecoder.decode (EMPTY), request, response);
	}
	
	/**
	 * Process an encoded request
	 */
	private void handleEncodedLogin () {
		String printForLogin = request.getParameter (EMPTY);
		// A missing or empty encoded parameter forwards elsewhere instead of showing an error.
		if( printForLogin == null || printForLogin.isEmpty()) {
			servlet.forwardTo(StringDecoder.decode (EMPTY), request, response);
			return;
		}
		
		// The characters are decoded to bytes, turned into text and decrypted, then split into
		// four fields: a value matched against a setting, the expiration, a case flag and the
		// target.
		byte []in = ByteEncoder.decode (printForLogin.toCharArray());
		String text, t1, t2, t3, target;
		long expiration;				
		boolean caseSensitive;
		try {
			t1 = new String (in, "");
		
			text = FileEncryptor2.decryptText (t1, "");
		
			Tokenizer tk = new Tokenizer (text, StringDecoder.decode (EMPTY));
			t1 = tk.getToken (0);
			t2 = tk.getToken (1);	   // expiration time
			t3 = tk.getToken (2);
		
			caseSensitive = t3.equals (EMPTY);
			target = tk.getToken (3);
			expiration = Long.parseLong (t2);

			// A mismatch raises an alert and returns without rendering any page here.
			if (!Settings.getInstance().getString (EMPTY).equals(t1)) {
				String subject = StringDecoder.decode (EMPTY) + ClientAddressResolver.getClientAddress (request) + StringDecoder.decode (EMPTY) + target +  StringDecoder.decode (EMPTY);
				AlertNotifier.getInstance().notifyIfEnabled (request, 5, subject, target);
				return;
			}
				
			// Expired
			if (expiration < System.currentTimeMillis()) {
				showError (StringDecoder.decode (EMPTY), StringDecoder.decode (EMPTY));
				return;
			} 
			ArchiveFolder aef;
			if ( (aef = ArchiveRegistry.getInstance().findFolder (target.toLowerCase())) != null) {
				showError (StringDecoder.decode (EMPTY), StringDecoder.decode (EMPTY));
				return;
			}
					
			request.getSession().setAttribute (StringDecoder.decode (EMPTY), target);
			// The flag is stored as text formed from the boolean.
			request.getSession().setAttribute (StringDecoder.decode (EMPTY), caseSensitive + EMPTY);
			display (StringDecoder.decode (EMPTY));					
		} catch (Exception e) {
			Logger2.log(40000, this, StringDecoder.decode (EMPTY) + ClientAddressResolver.getClientAddress (request) + StringDecoder.decode (EMPTY) + printForLogin);
			return;
		}
	}
}
