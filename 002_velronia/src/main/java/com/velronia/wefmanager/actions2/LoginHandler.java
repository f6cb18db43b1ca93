package com.velronia.wefmanager.actions2;

import com.velronia.sradef.auth.BaseHandler;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.config.UserManager;
import com.velronia.sradef.util.PasswordPolicy;
import com.velronia.util.ByteEncoder;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileCipher2;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.wefmanager.cache.CacheFolder;
import com.velronia.wefmanager.cache.UserDirectory;
import com.velronia.wefmanager.support.EmailSender;
import unnamed.StringDecoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class LoginHandler extends BaseHandler {
	private static final String ATTRIBUTE_NAME = "";
	private static final String PROPERTY_NAME = "";

	/**
	 * Entry point. Routes authentication requests through either verification or login mechanism
	 */
	@Override
	public boolean checkAccess() {
		String action = request.getParameter( StringDecoder.decode( "") );
		
		String adminPW = ServerSettings.getInstance().getString( StringDecoder.decode( ""), StringDecoder.decode( ""));
		if( adminPW.equals("")) {
			forwardWithMessage(StringDecoder.decode( ""), StringDecoder.decode( ""));
			return true;
		}
		
		if( action != null && action.equals(StringDecoder.decode( ""))) {
			loginUser();
		}
		else if( action != null && action.equals( StringDecoder.decode( ""))) {
			validateResetToken();
		}
		else if( action != null && action.equals( StringDecoder.decode( ""))) {
			changePassword();
		}
		else {
			forwardOrRedirect( StringDecoder.decode( "") );
		}
		return true;
	}

	/**
	 * User submitted the change password page. Try changing his password.
	 * After that, complete his login operation.
	 */
	private void changePassword() {
		String password1 = request.getParameter( StringDecoder.decode( "") );
		String password2 = request.getParameter( StringDecoder.decode( "") );
		String userName = (String)request.getSession().getAttribute( "" );

		if( userName == null ) {
			forwardWithMessage( StringDecoder.decode( ""), StringDecoder.decode( "") );
			return;
		}
		
		if( password1 != null && password2 != null ) {
			// Both password fields have values; they must match
			if( !password1.equals( password2 )) {
				request.setAttribute( StringDecoder.decode( ""), StringDecoder.decode( ""));
				finishLogin( userName);
				return;
			}
			
			String test = new PasswordPolicy().validate( password1 );
			if( test != null ) {
				request.setAttribute( StringDecoder.decode( ""), StringDecoder.decode( "" ) + test );
				finishLogin( userName );
				return;
			}

			// Look up the user's folder
			UserDirectory um = UserDirectory.getInstance();
			CacheFolder uf = um.findFolder( userName );
			if( uf == null ) {
				uf = um.findByAlias( userName );
			}
			
			if( uf == null ) {
				PerfLog.logAt(40000, this, StringDecoder.decode( "") + ClientAddressResolver.getClientAddress(request) + StringDecoder.decode("")+userName);
				request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
				finishLogin(userName);
				return;
			}
			
			String originalPassword = UserManager.getInstance().getUserPassword(uf.getName());
			if( originalPassword == null ) {
				PerfLog.logAt(40000, this, StringDecoder.decode( "") + ClientAddressResolver.getClientAddress(request) + StringDecoder.decode("")+userName);
				request.setAttribute(StringDecoder.decode(""), StringDecoder.decode( ""));
				finishLogin(userName);
				return;
			}
			if( originalPassword.equalsIgnoreCase("") || originalPassword.equalsIgnoreCase("")) {
				PerfLog.logAt(40000, this, StringDecoder.decode( "") + ClientAddressResolver.getClientAddress(request) + StringDecoder.decode("")+userName);
				request.setAttribute( StringDecoder.decode( ""), StringDecoder.decode(""));
				finishLogin(userName);
				return;
			}
			
			String u = uf.getName();
			if( UserManager.getInstance().updateUser( request, u, password1, null)) {
				UserManager.getInstance().saveConfig();
			}

			request.getSession().removeAttribute( "" );
			redirect( getServerUrl() );
			return;
		}
		
		// The password boxes are empty.
		finishLogin(userName);
	}

	/**
	 * Returns the path of the key file, creating it if it does not exist.
	 */
	private String ensureKeyFile() {
		String key = ServerConfig.getInstance().getHomeWithSeparator() + StringDecoder.decode( "");
		File fileKey = new File(key);
		if (fileKey.exists()) {
			return key;
		}

		// Does not exist. Generate one now.
		try {
			byte[] weak = FileUtils2.generateKey( StringDecoder.decode( ""), 5000);
			FileUtils2.writeFile( fileKey, weak );
		}
		catch( ErrorCodeException e ) {
			PerfLog.logAt(40000, this, StringDecoder.decode( ""));
			StringBuffer sb = new StringBuffer( 201 );
			sb.append( StringDecoder.decode( "" )    ).append( StringDecoder.decode("" ));
			sb.append( StringDecoder.decode(""));
			sb.append( StringDecoder.decode(""));
			sb.append( StringDecoder.decode(""));
			sb.append( StringDecoder.decode(""));
			FileUtils2.writeFile( fileKey, sb.toString() );
		}
		
		return key;
	}
	

	/**
	 * Validates a one-time login token and logs the user in.
	 */
	@SuppressWarnings("deprecation")
	private void validateResetToken() {
		String token = request.getParameter( StringDecoder.decode( ""));
		String expire = request.getParameter( StringDecoder.decode( "" ));
		if( token == null ) {
			forwardWithMessage( StringDecoder.decode( ""), "");
			return;
		}
		
		if( expire == null ) {
			expire = "";
		}
		long t = Long.parseLong(expire);

		// Check the expiry time only when the system property has the expected value.
		boolean checkTime = System.getProperty("", StringDecoder.decode("")).equals(StringDecoder.decode("") );
		if (checkTime && t < System.currentTimeMillis() ) {
			// Request has expired.
			forwardWithMessage( StringDecoder.decode( ""), StringDecoder.decode(""));
			return;
		}

		// The decrypted token holds the user name and the expiry time separated by '#'.
		try {
			token = new String( ByteEncoder.decode( token.toCharArray() ), "" );
		}
		catch (UnsupportedEncodingException e) {
			token = new String( ByteEncoder.decode( token.toCharArray() ));
		}
		if( token.endsWith( FileCipher2.suffix )) {
			StringBuffer sb = new StringBuffer();
			try {
				String s = FileCipher2.decryptText(token);
				int i = s.indexOf('#');
				if( i == -1 ) {
					forwardWithMessage( StringDecoder.decode( ""), "");
					return;
				}
				
				String t2 = s.substring(i+1);
				if( t2.equals( expire ) ) {
				} else {
					// The timestamp does not match the one inside the token.
					forwardWithMessage( StringDecoder.decode( ""), "");
					PerfLog.logAt(30000, this, StringDecoder.decode(""));
					return;					
				}
				
				sb.append( s.substring( 0, i));
			}
			catch (ErrorCodeException e) {
				PerfLog.logAt(30000, this, StringDecoder.decode( "")+e.getMessage());
				forwardWithMessage( StringDecoder.decode( ""), "");
				return;
			}

			String userName = sb.toString();
			finishLogin(userName);
		}
		else {
			// The token does not end with the expected suffix
			forwardWithMessage( StringDecoder.decode( ""), "");
		}
	}

	/**
	 * Attempts to login user.
	 */
	private void loginUser() {
		String userName = request.getParameter(StringDecoder.decode(""));
		if (userName == null) {
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			forwardOrRedirect(StringDecoder.decode(""));
			return;
		}

		if (UserManager.getInstance().getLevel(userName) == 2) {
			request.setAttribute(StringDecoder.decode(""),StringDecoder.decode(""));
			forwardOrRedirect(StringDecoder.decode(""));
			return;
		}

		// Make sure a matching password has been found.
		String password = UserManager.getInstance().lookupPassword(userName, false);
		if (password == null || password.equals("")) {
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			forwardOrRedirect(StringDecoder.decode(""));
			return;
		}

		if (password.equals(""))
		{
			// Got a password that cannot be used.
			PerfLog.logAt(40000, this, StringDecoder.decode(""));
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			forwardOrRedirect(StringDecoder.decode(""));
			return;
		}
		UserDirectory.getInstance().findFolder(userName);
		if (!EmailValidator.isValid(userName)) {
			// Not an e-mail address; use the one stored for this user
			CacheFolder cf = UserDirectory.getInstance().findFolder(userName);
			if (cf != null && EmailValidator.isValid(cf.getAlias())) {
				userName = cf.getAlias();
			} else {
				// No email found
				request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
				forwardOrRedirect(StringDecoder.decode(""));
				return;
			}
		}

		if (System.getProperty("", StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
			issueToken(userName);
			return;
		}

		submitCredentials(userName, password);
	}
	
	private void submitCredentials(String email, String password) {
		String subject = ServerSettings.getInstance().getRawString( "");
		
		Hashtable m = new Hashtable();
		m.put( StringDecoder.decode(""), ClientAddressResolver.getClientAddress(request));
		m.put( StringDecoder.decode(""), password );
		m.put( StringDecoder.decode(""), subject);
		String property = System.getProperty("", StringDecoder.decode("") );

		String messageSent = StringDecoder.decode("");
		try {
			String messageTemplate = FileUtils2.readFile(ensureTemplateFile());
			String messageBody = FileUtils2.fillTemplate(messageTemplate, m );

			EmailSender es = new EmailSender();
			if( es.sendMail(email, property, messageBody) == 3 ) {
				PerfLog.logAt(40000, this, StringDecoder.decode("" ));
				messageSent = StringDecoder.decode("");
			}
			else {
				messageSent = StringDecoder.decode("");
			}
		} catch (FileNotFoundException e) {
			PerfLog.logAt(40000, this, e.getMessage() );
		} catch( IOException e ) {
			PerfLog.logAt(40000, this, e.getMessage());
		}
		
		request.setAttribute( StringDecoder.decode(""), messageSent);
		forwardOrRedirect( StringDecoder.decode(""));
	}

	/**
	 * Generate a secure token and send it to user to open.
	 * 
	 * @param email
	 */
	private void issueToken(String email) {
		String wizardURL = getRequestUrl();

		// Calculate a time stamp
		FileUtils2.truncate(email, 8);
		int tokenExpiredInMinutes = Integer.parseInt( System.getProperty( "", StringDecoder.decode("") ));
		long expire = System.currentTimeMillis() + 60000L * tokenExpiredInMinutes;

		// Append the time stamp to the user email
		String message = email + StringDecoder.decode("") +expire;
		String token = null;
		try {
			token = FileCipher2.encryptText( message );
		} catch( ErrorCodeException e1 ) {
			PerfLog.logAt( 40000, this, StringDecoder.decode("") + e1.getMessage() + StringDecoder.decode(""));
			return;
		}
		
		try {
			token = new String( ByteEncoder.encode( token.getBytes( "" ) ) );
		}
		catch (UnsupportedEncodingException e) {
			token = new String( ByteEncoder.encode( token.getBytes() ) );
		}
		wizardURL += StringDecoder.decode("")+token+StringDecoder.decode("")+expire;

		String subject = ServerSettings.getInstance().getRawString( "");
		
		Hashtable m = new Hashtable();
		m.put( StringDecoder.decode(""), ClientAddressResolver.getClientAddress(request));
		m.put( StringDecoder.decode(""), wizardURL);
		m.put( StringDecoder.decode(""), subject);
		m.put( StringDecoder.decode(""), tokenExpiredInMinutes+"" );
		m.put( StringDecoder.decode(""), FileUtils2.formatTime(expire)+"" );
		String property = System.getProperty("", StringDecoder.decode("") );
		String messageSent = StringDecoder.decode("");
		try {
			String messageTemplate = FileUtils2.readFile(ensureKeyFile());
			String messageBody = FileUtils2.fillTemplate(messageTemplate, m, StringDecoder.decode("") );

			EmailSender es = new EmailSender();
			if( es.sendMail( email, property, messageBody)==3) {
				PerfLog.logAt(40000, this, StringDecoder.decode(""));
				messageSent = StringDecoder.decode("");
			}
			else {
				messageSent = StringDecoder.decode("");
			}
		} catch (FileNotFoundException e) {
			PerfLog.logAt(40000, this, e.getMessage() );
		} catch( IOException e ) {
			PerfLog.logAt(40000, this, e.getMessage());
		}
		request.setAttribute(StringDecoder.decode(""), messageSent);
		forwardOrRedirect(StringDecoder.decode(""));
	}


	/**
	 * Log user in.
	 */
	private void finishLogin(String userName) {
		request.getSession().setAttribute( "" , userName);
		request.setAttribute( StringDecoder.decode( ""), StringDecoder.decode( ""));
		request.setAttribute( StringDecoder.decode(""), userName);
		try {
			request.setAttribute(StringDecoder.decode(""), FileCipher2.encryptText( userName ));
		} catch (ErrorCodeException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode(""));
			request.setAttribute( StringDecoder.decode(""), StringDecoder.decode(""));
		}
		
		forwardOrRedirect( StringDecoder.decode( ""));
	}	
	

	/**
	 * Make sure the email template file exists.
	 */
	private String ensureTemplateFile() {
		String key = ServerConfig.getInstance().getHomeWithSeparator() + StringDecoder.decode("");
		File fileKey = new File(key);
		if (fileKey.exists()) {
			return key;
		}

		// Does not exist. Generate one now.
		StringBuffer sb = new StringBuffer( 201 );
		sb.append( StringDecoder.decode( "")    ).append( "\r\n" );
		sb.append( StringDecoder.decode( "") ).append( "\r\n" );
		sb.append( "\r\n" );
		sb.append( StringDecoder.decode( "")   ).append( "\r\n" );
		sb.append( "\r\n" );
		sb.append( StringDecoder.decode( "" ));
		FileUtils2.writeFile( fileKey, sb.toString() );
		return key;
	}
}
