/*
 * Runs a password recovery flow for a page: process reads an action parameter and sends the
 * request to an account lookup, a link check, or a new-password submit. The lookup either emails a
 * time-limited link or emails a reminder that contains the stored password, depending on a system
 * property. The link carries an encoded token holding the address and an expiry, and it repeats
 * the expiry as a separate parameter so the link check can compare the two. Between the link check
 * and the submit, the account identifier sits in a session attribute written by saveSessionToken.
 * processReset reads that attribute back and clears it only once a change has been attempted.
 */
package com.velronia.wefmanager.action;

import com.velronia.core.log.Logger2;
import com.velronia.sradef.auth.AbstractPage;
import com.velronia.sradef.cache.PasswordPolicy;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.model.Settings;
import com.velronia.sradef.model.UserManager;
import com.velronia.util.ByteEncoder;
import com.velronia.util.FileEncryptor2;
import com.velronia.util.FileUtils2;
import com.velronia.util.ClientAddressResolver;
import com.velronia.errors.AppException;
import com.velronia.mail.attach.MimeParser;
import com.velronia.wefmanager.core.EmailSender;
import com.velronia.wefmanager.cache.ArchiveFolder;
import com.velronia.wefmanager.cache.ArchiveRegistry;

import unnamed.StringDecoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * Works through the inherited request field and the forward, redirect and showMessage helpers of
 * AbstractPage.
 */
public class PasswordRecoveryServlet extends AbstractPage {

	/**
	 * Markers compared with the stored password during lookup and reset; a match stops the flow
	 * before any mail is sent or any change is made.
	 */
	private static final String EMPTY_VALUE="";
	private static final String BLANK_VALUE="";

	/**
	 * Process password reset form submission
	 */
	private void processReset(){
		// A null field means the form was not submitted yet, so the form is shown again rather
		// than treated as an error.
		String newPass = request.getParameter(StringDecoder.decode(""));
		String confirmPass = request.getParameter(StringDecoder.decode(""));
		// Set by saveSessionToken after a link passes verification; without it no account is known
		// and the reset is refused.
		String session=(String)request.getSession().getAttribute("");

		//No session object :(
		if(session == null){
			showMessage(StringDecoder.decode(""), StringDecoder.decode(""));
			return;
		}

		//If the form fields are missing, just set the session object and return
		if(newPass == null || confirmPass == null){
			saveSessionToken(session);
			return;
		}

		if(!newPass.equals(confirmPass)){
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			saveSessionToken(session);
			return;
		}

		// validatePassword returns null for an acceptable password and otherwise a reason, which
		// is appended to a prefix for the view.
		String error = new PasswordPolicy().validatePassword(newPass);
		if(error != null){
			request.setAttribute(StringDecoder.decode(""), new StringBuilder(StringDecoder.decode("")).append(error).toString());
			saveSessionToken(session);
			return;
		}

		// The session value may be a folder name or an alias; lookup by name runs first, so a
		// folder whose name matches wins over one whose alias matches.
		ArchiveFolder af = ArchiveRegistry.getInstance().findFolder(session);
		if(af == null){
			af = ArchiveRegistry.getInstance().findByAlias(session);
		}

		if(af == null){
			// Each refusal logs the client address and session value at level 40000, then shows
			// the form again with the session value kept.
			Logger2.log(40000, this, new StringBuilder(StringDecoder.decode("")).append(ClientAddressResolver.getClientAddress(request)).append(StringDecoder.decode("")).append(session).toString());
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			saveSessionToken(session);
			return;
		}

		// The password is read by folder name rather than by session value, because the session
		// value may be an alias.
		String password = UserManager.getInstance().getPassword(af.getName());

		if(password==null){
			Logger2.log(40000, this, new StringBuilder(StringDecoder.decode("")).append(ClientAddressResolver.getClientAddress(request)).append(StringDecoder.decode("")).append(session).toString());
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			saveSessionToken(session);
			return;			
		}else{
			if(password.equalsIgnoreCase(EMPTY_VALUE) || password.equalsIgnoreCase(BLANK_VALUE)){
				Logger2.log(40000, this, new StringBuilder(StringDecoder.decode("")).append(ClientAddressResolver.getClientAddress(request)).append(StringDecoder.decode("")).append(session).toString());
				request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
				saveSessionToken(session);
				return;			
			}
		}

		// save runs only when changePassword reports success, but the session attribute is cleared
		// and the redirect happens in both cases.
		if(UserManager.getInstance().changePassword(request, af.getName(), newPass, null)){
			UserManager.getInstance().save();
		}
		request.getSession().removeAttribute("");
		redirect(buildBaseUrl());
	}

	/**
	 * Keeps the account in the session and shows the change password form
	 * @param session the account the password is being reset for
	 */
	private void saveSessionToken(String session){
		// The session copy feeds the next processReset call; the request copies, including the
		// encoded form, are for the view being forwarded to.
		request.getSession().setAttribute("", session);
		request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		//For safe keeping
		request.setAttribute(StringDecoder.decode(""), session);
		try {
			request.setAttribute(StringDecoder.decode(""), FileUtils2.encodeSafe(session));
		} catch (AppException e) {
			// An encoding failure is logged and a fallback attribute is set; the form is still
			// forwarded.
			Logger2.log(40000, this, StringDecoder.decode(""));
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
		}
		forward(StringDecoder.decode(""));
	}

	/**
	 * Returns true on every path, so the caller always treats the request as handled.
	 */
	@Override
	public boolean process() {
		String action = request.getParameter(StringDecoder.decode(""));

		// When the configured setting equals the checked value, recovery is refused with a message
		// and no action runs.
		if(Settings.getInstance().getValue(StringDecoder.decode(""), StringDecoder.decode("")).equals("")){
			showMessage(StringDecoder.decode(""), StringDecoder.decode(""));
			return true;
		}

		if(action!=null && action.equals(StringDecoder.decode(""))){
			//Capture email address and send it for verification...
			handleUserLookup();
		}else if(action!=null && action.equals(StringDecoder.decode(""))){
			// Received a link from mail, validate its contents and expiration then display change password form
			verifyLinkToken();
		}else if(action!=null && action.equals(StringDecoder.decode(""))){
			processReset();
		}else{
			// A missing or unknown action shows the starting view.
			forward(StringDecoder.decode(""));
		}
		return true;
	}

	/**
	 * Returns the path of the link mail template under the config directory and creates the file
	 * only when it is absent. It first writes generated content, passing 5000 to the generator,
	 * and falls back to fixed text if generation throws.
	 */
	private String ensureKeyFile() {
		String mailFile = new StringBuilder(String.valueOf(ServerSettings.getInstance().getConfigFilePath())).append(StringDecoder.decode("")).toString();
		File file = new File(mailFile);
		if(file.exists()){
			return mailFile;
		}
		try {
			String content = FileUtils2.generateContent(StringDecoder.decode(""), 5000);
			FileUtils2.writeFile(file, content);
		} catch (AppException e) {
			Logger2.log(40000, this, StringDecoder.decode(""));
			StringBuffer sb = new StringBuffer(201);
			sb.append(StringDecoder.decode("")).append(StringDecoder.decode(""));
			sb.append(StringDecoder.decode(""));
			sb.append(StringDecoder.decode(""));
			sb.append(StringDecoder.decode(""));
			sb.append(StringDecoder.decode(""));
			FileUtils2.writeFile(file, sb.toString());
		}
		return mailFile;
	}

	/**
	 * Sends the password reminder email built from the reminder template
	 * @param affectedAddress
	 */
	private void submitRecoveryRequest(String affectedAddress, String currentPassword){
		// The template receives the client address, the current password and the sender address;
		// the subject comes from a system property with a default.
		String fromEmailAddress = Settings.getInstance().getString("");
		
		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		hashtable.put(StringDecoder.decode(""), ClientAddressResolver.getClientAddress(request));
		hashtable.put(StringDecoder.decode(""), currentPassword);
		hashtable.put(StringDecoder.decode(""), fromEmailAddress);
		
		String sbj = System.getProperty("", StringDecoder.decode(""));
		String message = StringDecoder.decode("");

		try {
			String template=ensureSettingsFile();
			String content = FileUtils2.readFile(template);
			content = FileUtils2.applyTemplate(content, hashtable);
			EmailSender es = new EmailSender();
			int ret = es.sendAdminEmail(affectedAddress, sbj, content);
			// A return code of 3 from the sender is logged and produces the failure message; any
			// other value gives the success message.
			if(ret == 3){
				Logger2.log(40000, this, StringDecoder.decode(""));
				message = StringDecoder.decode("");
			}else{
				message = StringDecoder.decode("");
			}
		} catch (FileNotFoundException e) {
			Logger2.log(40000, this, e.getMessage());
		} catch (IOException e) {
			Logger2.log(40000, this, e.getMessage());
		}
		
		request.setAttribute(StringDecoder.decode(""), message);
		forward(StringDecoder.decode(""));
	}

	/**
	 * Verifies the link from the recovery email and shows the change password form
	 */
	private void verifyLinkToken(){
		String path = request.getParameter(StringDecoder.decode(""));
		String time = request.getParameter(StringDecoder.decode(""));
		
		if(path==null){
			showMessage(StringDecoder.decode(""), "");
			return;
		} 
		if(time == null){
			time = "";
		}
		
		// The time parameter is the expiry in milliseconds since the epoch, as built by
		// sendRecoveryLink. For example, a link sent at 1,000,000 ms with 30 minutes allowed
		// expires at 2,800,000 ms. Any visit after that is refused while the check is on.
		long timestamp = Long.parseLong(time);  
		
		//Reject links whose timestamp has passed when the expiry check is enabled
		if(System.getProperty("", StringDecoder.decode("")).equals(StringDecoder.decode("")) && timestamp < System.currentTimeMillis()){
			showMessage(StringDecoder.decode(""), StringDecoder.decode(""));
			return;
		}
		
		byte[] b;
		try {
			// The path parameter holds the ByteEncoder output built in sendRecoveryLink; it is
			// turned back into bytes and read with a named charset, or with the platform default
			// if that charset is unsupported.
			b = FileUtils2.toByteArray(path.toCharArray());
			path = new String(b, "");
		} catch (UnsupportedEncodingException e) {
			b = FileUtils2.toByteArray(path.toCharArray());
			path = new String(b);
		}
		
		// Only paths ending in the FileEncryptor2 extension go on to token decoding.
		if(!path.endsWith(FileEncryptor2.extension)){
			showMessage(StringDecoder.decode(""), "");
			return;
		}
		

		String affectedAddress;
		
		try {
			//Decode the token we received from the link in the email
			String decoded = FileUtils2.decodeToken(path);
			// The decoded token is split at its first '#'. The part before it is the account, and
			// the part after it must equal the time parameter exactly. A link whose time parameter
			// was altered is refused even when that new time is still in the future.
			int index = decoded.indexOf('#');
			if(index == -1){
				showMessage(StringDecoder.decode(""), "");
				return;
			}
			//Verify that the timestamp in the token is the same as what we received from the link
			if(!decoded.substring(index+1).equals(time)){
				showMessage(StringDecoder.decode(""), "");
				Logger2.log(30000, this, StringDecoder.decode(""));
				return;
			}
			affectedAddress = decoded.substring(0, index);

		} catch (AppException e) {
			Logger2.log(30000, this, new StringBuilder(StringDecoder.decode("")).append(e.getMessage()).toString());
			showMessage(StringDecoder.decode(""), "");
			return;
		}

		//save it in JSP
		saveSessionToken(affectedAddress);
	}
		
	/**
	 * Creates the reminder template file when it is missing
	 */
	private String ensureSettingsFile(){
		
		// Builds the reminder template from fixed lines joined with CRLF, with blank lines between
		// sections; an existing file is returned untouched.
		String mailFile = new StringBuilder(String.valueOf(ServerSettings.getInstance().getConfigFilePath())).append(StringDecoder.decode("")).toString();
		File file = new File(mailFile);
		if(file.exists()){
			return mailFile;
		}
		StringBuffer sb = new StringBuffer(201);
		sb.append(StringDecoder.decode("")).append("\r\n");
		sb.append(StringDecoder.decode("")).append("\r\n");
		sb.append("\r\n");
		sb.append(StringDecoder.decode("")).append("\r\n");
		sb.append("\r\n");
		sb.append(StringDecoder.decode(""));
		FileUtils2.writeFile(file, sb.toString());
		return mailFile;
	}
	
	/**
	 * Looks up the account and sends either a recovery link or a password reminder
	 */
	private void handleUserLookup(){

		String fromAddr = request.getParameter(StringDecoder.decode(""));
		if(fromAddr == null){
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			forward(StringDecoder.decode(""));
			return;
		}

		//If the userLevel is 2 don't accept the request
		if(UserManager.getInstance().getUserLevel(fromAddr) == 2){
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			forward(StringDecoder.decode(""));
			return;
		}
		
		String password = UserManager.getInstance().getPasswordFor(fromAddr, false);

		// A missing password or a marker value ends the lookup with a message, so neither a
		// reminder nor a link is sent.
		if(password == null || password.equals(EMPTY_VALUE)){
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			forward(StringDecoder.decode(""));
			return;
		}
		
		if(password.equals(BLANK_VALUE)){
			Logger2.log(40000, this, StringDecoder.decode(""));
			request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
			forward(StringDecoder.decode(""));
			return;			
		}
		
		ArchiveFolder af = ArchiveRegistry.getInstance().findFolder(fromAddr);

		// When the input is not a valid mail address, it is treated as a folder name and mail goes
		// to that folder's alias. For example, entering an account name whose folder alias is a
		// valid address sends the mail to that alias. A folder without a valid alias is refused.
		if(!MimeParser.isValidAddress(fromAddr)){
			af = ArchiveRegistry.getInstance().findFolder(fromAddr);
			if(af != null && MimeParser.isValidAddress(af.getAlias())){
				fromAddr = af.getAlias();
			}else{
				request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
				forward(StringDecoder.decode(""));
				return;
			}
		}
		
		// A system property chooses between the expiring link and the reminder containing the
		// stored password.
		if(System.getProperty("", StringDecoder.decode("")).equals(StringDecoder.decode(""))){
			sendRecoveryLink(fromAddr);
			return;
		}

		submitRecoveryRequest(fromAddr, password);
		return;
	}
	
	/*
	 * Send the user an email containing the link, which they can click to verify their email 
	 * and come back to the page to reset their password
	 */
	private void sendRecoveryLink(String fromAddr) {
		String urlPrefix = getServerUrl();
		String path = FileUtils2.pad(fromAddr, 8);
		String expiryMinutes = System.getProperty("", StringDecoder.decode(""));

		// The expiry window in minutes comes from a system property with a default.
		int minutes = Integer.parseInt(expiryMinutes);

		long currentTime = System.currentTimeMillis();
		// The long literal makes the multiplication run in long arithmetic; 15 minutes adds
		// 900,000 ms to the current time.
		long expiry = currentTime + minutes * 60000L;

		try {
			// The address and expiry are joined into one encoded token; if encoding fails, the
			// error is logged and no mail is sent.
			path = FileUtils2.encodeSafe(fromAddr + StringDecoder.decode("") + expiry);
		} catch (AppException e) {
			Logger2.log(40000, this, new StringBuilder(StringDecoder.decode("")).append(e.getMessage()).append(StringDecoder.decode("")).toString());
			return;
		}
		
		try {
			// The token is passed through ByteEncoder using a named charset, falling back to the
			// platform default, so that verifyLinkToken can reverse both steps.
			path = new String(ByteEncoder.encode(path.getBytes("")));
		} catch (UnsupportedEncodingException e) {
			path = new String(ByteEncoder.encode(path.getBytes()));
		}
		
		// The link is the server URL, the encoded path and the plain expiry. verifyLinkToken
		// compares the plain expiry with the copy inside the token.
		StringBuilder sblink = new StringBuilder(String.valueOf(urlPrefix));
		sblink.append(StringDecoder.decode(""));
		sblink.append(path);
		sblink.append(StringDecoder.decode(""));
		sblink.append(expiry);
		
		String fromEmailAddress = Settings.getInstance().getString("");

		String sbj = System.getProperty("", StringDecoder.decode(""));
		String message = StringDecoder.decode("");

		Hashtable<String, String> hashtable = new Hashtable<String, String>();
		hashtable.put(StringDecoder.decode(""), ClientAddressResolver.getClientAddress(request));
		hashtable.put(StringDecoder.decode(""), sblink.toString());
		hashtable.put(StringDecoder.decode(""), fromEmailAddress);
		// The expiry minutes and the formatted expiry time are also passed to the template, so the
		// mail can state how long the link stays valid.
		hashtable.put(StringDecoder.decode(""), new StringBuilder().append(minutes).toString());
		hashtable.put(StringDecoder.decode(""), new StringBuilder().insert(0, FileUtils2.formatTimestamp(expiry)).toString());

		try {
			String t = FileUtils2.readFile(ensureKeyFile());
			t = FileUtils2.applyTemplateWith(t, hashtable, StringDecoder.decode(""));
			EmailSender es = new EmailSender();
			// As in submitRecoveryRequest, a return code of 3 is logged as a failure, and any
			// other value shows the success message.
			int ret = es.sendEmailSafely(fromAddr, sbj, t);
			if(ret == 3){
				Logger2.log(40000, this, StringDecoder.decode(""));
				message = StringDecoder.decode("");
			}else{
				message = StringDecoder.decode("");
			}
		} catch (FileNotFoundException e) {
			Logger2.log(40000, this, e.getMessage());
		} catch (IOException e) {
			Logger2.log(40000, this, e.getMessage());
		}
		
		request.setAttribute(StringDecoder.decode(""), message);
		forward(StringDecoder.decode(""));
	}
}
